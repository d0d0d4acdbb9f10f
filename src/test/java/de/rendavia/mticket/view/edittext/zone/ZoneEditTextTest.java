package de.rendavia.mticket.view.edittext.zone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoneEditTextTest {

    /** A zone field set up with a maximum length of 0 (no length check) takes what is typed. */
    @Test
    public void maximumLengthZeroLimitsNothing() {
        ZoneEditText field = new ZoneEditText(RuntimeEnvironment.getApplication());
        field.setup(0, 0, "numeric");
        field.getAutoCompleteView().setText("1234");
        assertEquals("1234", field.getText());
    }
}
