/*
 * Three autofocus settings, Auto, Off and On, carrying no behavior.
 */
package kd.kdrive.QrScan;

public enum AutofocusMode {
   Auto,
   Off,
   On
}
