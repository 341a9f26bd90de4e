/*
 * Declares an empty class with no fields or methods.
 */
package student.db;

public class StudentInfoManager {
}
