/*
 * Checked exception type with no members beyond the default constructor.
 */
package cym.iming.util.filelock;

public class fileLockException extends Exception {

}
