/*
 * Sends the app's HTTP requests and reports each reply to a caller-supplied Handler. Each public
 * request method starts a new thread that builds a form body or query and calls sendPostRequest or
 * sendGetRequest; those build the URL from the server base, a script chosen by the action, and the
 * controller and action fragments, then post the reply text as msg.obj, or null on a non-200
 * status or a protocol or I/O failure. All requests share the static cookie list, which a 200
 * appLogin reply replaces, so session-based calls depend on a prior successful login. Replies
 * arrive on the Handler's looper thread.
 */
package net.jalriro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetServer {

	//服务器地址，可用系统属性 evltest.server 指向别的服务器
	public static String getServerUrl() {
		return System.getProperty("evltest.server", "http://server.example");
	}
	private Context context;
	/**
	 * Shared by every client this instance creates, so the timeouts set in the constructor apply
	 * to all requests.
	 */
	private BasicHttpParams httpParams = new BasicHttpParams();
	/**
	 * Session cookies copied into each new client; sendPostRequest replaces the list after a 200
	 * appLogin reply, and worker threads read and replace it without locking.
	 */
	public static List<Cookie> cookies = new ArrayList<Cookie>();
	public static NetServer instance;
	
	public NetServer() {
		// Connect and socket-read timeouts are both 10 * 1000 ms; exceeding either raises an
		// IOException, which the send methods report as a null obj.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls build a single instance.
	 */
	public synchronized static NetServer getInstance(){
		if (instance == null) {
			instance = new NetServer();
		}
		return instance;
	}
	
	/**
	 * 设置上下文对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	//登录
	public void Login(final String userName, final String password,final Handler handler) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					// The body starts with '&' and both values are UTF-8 URL-encoded, so '&' or
					// '=' in a password cannot split the form fields. If encoding fails, entity
					// stays null and the POST goes out with no body.
					entity = new StringEntity("&username=" +URLEncoder.encode(userName, "utf-8")+"&password=" + URLEncoder.encode(password, "utf-8"),
							"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					// appLogin is routed to admin.php, and a 200 reply to it is what stores the
					// session cookies for later calls.
					sendPostRequest("&c=login", "&a=appLogin", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//注销
	public void LoginOut(final Handler handler) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				try {
					// appLogout is one of the two GET actions routed to admin.php instead of
					// member.php.
					sendGetRequest("&c=login", "&a=appLogout", handler);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void getLastdate(final Handler handler) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
					// last_date also goes to admin.php; sendGetRequest declares no checked
					// exceptions, so no try block is needed.
					sendGetRequest("&c=not_same_mobile", "&a=last_date", handler);
			}
		}).start();
	}
	
	//修改密码
	public void modifyPassword(final Handler handler,final String newPassword,final String confirm_newPassword,final String oldPassword) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					// All three values are URL-encoded; appProfile goes to admin.php like
					// appLogin, but its reply does not replace the cookies.
					entity = new StringEntity("&new_password=" + URLEncoder.encode(newPassword, "utf-8") + "&confirm_password=" +URLEncoder.encode(confirm_newPassword, "utf-8")+ "&old_password="+URLEncoder.encode(oldPassword, "utf-8"),
							"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					sendPostRequest("&c=app", "&a=appProfile", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//判断观察项有无更新
	public void getObserveItemUpdate(final Handler handler,final long updateTime) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				try {
					// update_time is appended to the action, e.g. updateTime 1500 gives
					// "&a=is_observe_update&update_time=1500"; that string matches no admin
					// action, so the GET goes to member.php.
					sendGetRequest("&c=role_teacher", "&a=is_observe_update&update_time="+updateTime, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//得到观察项信息
	public void getObserveItem(final Handler handler) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				try {
					sendGetRequest("&c=role_teacher", "&a=get_observe", handler);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//提交观察项结果
	public void submmitObserveResult(final Handler handler,final String jsonArrayData,final String fillData,final long date) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					// jsonArrayData and fillData are inserted as given, without URL encoding, and
					// date is written as the long's decimal digits.
					entity = new StringEntity("&datas="+jsonArrayData+"&datas_ex="+fillData+"&date="+date,
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					sendPostRequest("&c=role_teacher", "&a=submit_observe", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//查看某个学生的成长轨迹
	public void getStudentGrownInfo(final Handler handler,final int student_id) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				try {
					// student_id travels in the GET query string, not in a body.
					sendGetRequest("&c=role_teacher", "&a=openstudent&student_id="+student_id, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//提交签到信息
	public void sendStudentAttendInfo(final Handler handler,final int student_id) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					entity = new StringEntity("&student_id="+student_id,
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					sendPostRequest("&c=role_teacher", "&a=add_in", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//判断竞技项目有无更新
		public void getCompetetionInfoUpdate(final Handler handler,final long updateTime) {
			// 开启线程获取信息
			new Thread(new Runnable() {
				public void run() {
					try {
						sendGetRequest("&c=role_teacher", "&a=is_race_update&update_time="+updateTime, handler);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	
	//得到竞技信息
		public void getCompetetionInfo(final Handler handler) {
			// 开启线程获取信息
			new Thread(new Runnable() {
				public void run() {
					try {
						sendGetRequest("&c=role_teacher", "&a=get_race", handler);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	
    //提交竞技项目结果
	public void submmitCompetetionInfo(final Handler handler,final int student_id,final int race_sub_id,final long race_date,final String comment) {
		// 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					// Only comment is URL-encoded; the three numbers are written as decimal
					// digits.
					entity = new StringEntity("&student_id="+student_id+"&race_sub_id="+race_sub_id+"&race_date="+race_date+"&comment="+URLEncoder.encode(comment, "utf-8"),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					sendPostRequest("&c=role_teacher", "&a=submit_student_race", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//提交签退信息
    public void sendStudentOutInfo(final Handler handler,final String out_code) {
	    // 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					entity = new StringEntity("&out_code="+URLEncoder.encode(out_code, "utf-8"),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					sendPostRequest("&c=role_teacher", "&a=edit_out", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//获取学生列表
	public void getStudentList(final Handler handler) {
    // 开启线程获取信息
    	new Thread(new Runnable() {
		public void run() {
			try {
				sendGetRequest("&c=role_teacher", "&a=get_students", handler);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    	}
    	}).start();
    }
  
	//获取家长留言
	public void getParentMessage(final Handler handler,final long message_time) {
	    // 开启线程获取信息
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					// The message time is posted as field gtime to the words controller on
					// member.php.
					entity = new StringEntity("&gtime="+message_time,
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					sendPostRequest("&c=words", "&a=newwords", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//获取学校信息
	public void getSchoolInfoList(final Handler handler) {
    // 开启线程获取信息
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				sendGetRequest("&c=role_teacher", "&a=get_schools", handler);
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
	    	}
    	}).start();
	}
	
	//获取某个学校的学生信息
	public void getSchoolStudentList(final Handler handler, final int pub_school_id) {
    // 开启线程获取信息
    	new Thread(new Runnable() {
		public void run() {
			StringEntity entity = null;
			try {
				entity = new StringEntity("&pub_school_id="+pub_school_id,
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				sendPostRequest("&c=role_teacher", "&a=get_students_for_school", entity, handler);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	}
    	}).start();
	}

	/**
	 * POST方式提交请求给服务器
	 * 
	 * @param identity
	 *            控制器参数
	 * @param request
	 *            动作参数
	 * @param entity
	 *            对象包装和实体内容
	 * @param handler
	 *            消息处理器
	 * @throws IOException
	 * @throws ParseException
	 */
	@SuppressLint("NewApi")
	public void sendPostRequest(String identity,String request, StringEntity entity,
			Handler handler) throws ParseException, IOException {

		String res = null;
		HttpResponse response;
		String url;
		// A fresh client per request, shut down at the end; the shared httpParams supply its
		// timeouts.
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		// Only the exact actions appLogin and appProfile use admin.php, e.g. identity "&c=login"
		// and request "&a=appLogin" give base + "/admin.php?m=admin&c=login&a=appLogin"; every
		// other action uses member.php with m=member.
		if(request.equals("&a=appLogin")||request.equals("&a=appProfile")) {
			url = getServerUrl()+"/admin.php?m=admin"+identity+request;	
		}else {
			url = getServerUrl()+"/member.php?m=member"+identity+request;
		}
	
		HttpPost post = new HttpPost(url);	
		// Copies the saved session cookies into this client's store so the request carries the
		// logged-in session.
		for(int i=0;i<cookies.size();i++){
			client.getCookieStore().addCookie(cookies.get(i));	
		}
					
		post.setHeader("Content-Type",
			"application/x-www-form-urlencoded;utf-8");
		// A null entity, as left when body encoding fails, sends the POST without a body.
		if (entity != null) {
			post.setEntity(entity);
		}	
		try {		
			response = client.execute(post);
	
			byte[] replyBytes;
			String info;
			if (response.getStatusLine().getStatusCode() == 200) {
			    if(request.equals("&a=appLogin")) {

			    	// Saves the cookies the login response set; this runs only for a 200 login
			    	// reply, so a failed login keeps the earlier cookies.
			    	cookies = client.getCookieStore().getCookies();
			    }  
				Log.i("test","");
				// Reads the whole body as UTF-8 text, then re-encodes it with the platform default
				// charset to inspect its leading bytes.
				info = EntityUtils.toString(response.getEntity(), "UTF-8");
				replyBytes = info.getBytes();
				// 说明有BOM这样的首字符
				if (replyBytes.length > 0) {
					// Both branches break, so only the first byte decides: if it equals one of the
					// three listed values, three leading bytes are dropped and the rest is decoded
					// with the default charset; otherwise the text is kept. An empty body skips
					// this and leaves res null.
					for (int i = 0; i < 3; i++) {
						if (replyBytes[i] == -17
								|| replyBytes[i] == -65
								|| replyBytes[i] == -67) {
							byte[] tempByte = Arrays.copyOfRange(replyBytes,
									3, replyBytes.length);
							res = new String(tempByte);
							break;
						} else {
							res = info;
							break;
						}
					}
				}
				// The reply string reaches the caller as msg.obj; on success a null handler is
				// skipped.
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = res;
					handler.sendMessage(msg);
				}
			} else {
				// Any status other than 200 is reported as a message whose obj is null, so
				// handlers treat null as a failed request.
				Message msg = handler.obtainMessage();
				msg.obj = null;
				handler.sendMessage(msg);
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures, including timeouts, are also reported as a null obj
			// before the stack trace is printed.
			Message message = handler.obtainMessage();
			message.obj = null;
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (IOException e) {
			Message message = handler.obtainMessage();
			message.obj = null;
			handler.sendMessage(message);
			e.printStackTrace();

		}
		// Reached after success or a caught failure, releasing this client's connections.
		client.getConnectionManager().shutdown();
	}

	/**
	 * GET方式提交请求给服务器
	 * 
	 * @param identity
	 *            控制器参数
	 * @param request
	 *            动作参数
	 * @param handler
	 *            消息处理器
	 */
	@SuppressLint("NewApi")
	public void sendGetRequest(String identity,String request, Handler handler) {
		HttpResponse response;
		byte[] replyBytes;
		String info;
		String url;
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		for(int i=0;i<cookies.size();i++){
			client.getCookieStore().addCookie(cookies.get(i));
			}
				
		// Only appLogout and last_date go to admin.php; every other action, including ones with
		// appended parameters, goes to member.php.
		if(request.equals("&a=appLogout")||request.equals("&a=last_date")) {
			url = getServerUrl()+"/admin.php?m=admin"+identity+request;	
		}else {
			url = getServerUrl()+"/member.php?m=member"+identity+request;
		}
		HttpGet get = new HttpGet(url);
		try {
			
			response = client.execute(get);

			if (response.getStatusLine().getStatusCode() == 200) {
				// Unlike the POST path, res starts as "", so an empty 200 body is delivered as an
				// empty string rather than null.
				String res = "";
				info = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				replyBytes = info.getBytes();
				// 说明有BOM这样的首字符
				if (replyBytes.length > 0) {
					// Same first-byte check as in sendPostRequest: a match drops three leading
					// bytes, otherwise the decoded text is used as is.
					for (int i = 0; i < 3; i++) {
						if (replyBytes[i] == -17
								|| replyBytes[i] == -65
								|| replyBytes[i] == -67) {
							byte[] tempByte = Arrays.copyOfRange(replyBytes,
									3, replyBytes.length);
							res = new String(tempByte);
							break;
						} else {
							res = info;
							break;
						}
					}
				}
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = res;
					handler.sendMessage(msg);
				}
			} else {
				// A non-200 status yields a null obj.
				Message msg = handler.obtainMessage();
				msg.obj = null;
				handler.sendMessage(msg);
			}

		} catch (ClientProtocolException e) {
			Message message = handler.obtainMessage();
			message.obj = null;
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("test","");
			Message message = handler.obtainMessage();
			message.obj = null;
			handler.sendMessage(message);
			e.printStackTrace();

		}
		// Releases the per-request client's connections whether the request succeeded or failed.
		client.getConnectionManager().shutdown();

	}
	
	//提交测试数据
	public void submmitObserveResultTest(final Handler handler,final int teacher_id,final String jsonArrayData,final String fillData,final long date) {
		new Thread(new Runnable() {
			public void run() {
				StringEntity entity = null;
				try {
					entity = new StringEntity("&teacher_id="+teacher_id+"&datas="+jsonArrayData+"&datas_ex="+fillData+"&date="+date,
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					sendPostRequest("&c=role_teacher", "&a=submit_observe_test", entity, handler);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
