/*
 * Declares an empty class with no fields or methods of its own.
 */
package kd.kdrive.enity;

public class GroupFileEnity {
	
}
