package tools;

import android.app.Activity;

/** Base activity of the screens that let the user pick a province and city (see ChangeAddressDialog). */
public class BaseChooseCityActivity extends Activity {
}
