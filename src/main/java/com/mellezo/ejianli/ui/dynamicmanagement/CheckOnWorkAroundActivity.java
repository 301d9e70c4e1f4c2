package com.mellezo.ejianli.ui.dynamicmanagement;

/**
 * The place picker of this package's clock-in screen; the same screen as the personnel one.
 */
public class CheckOnWorkAroundActivity extends com.mellezo.ejianli.ui.personnel.CheckOnWorkAroundActivity {
}
