package com.mellezo.ejianli.ui.dynamicmanagement;

/**
 * The clock location setting of this package's settings screen; the same screen as the personnel
 * one.
 */
public class SetLocationActivity extends com.mellezo.ejianli.ui.personnel.SetLocationActivity {
}
