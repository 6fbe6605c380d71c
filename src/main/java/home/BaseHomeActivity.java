package home;

import base.BaseActivity;

/**
 * Base of the three home screens (Normal, Admin, Driver), each with four tabs.
 */
public class BaseHomeActivity extends BaseActivity {
}
