/*
 * Declares an empty class that holds no state or behaviour.
 */
package kd.kdrive.view.search;

public class SearchGrFileFragment {
}
