package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tellalia.txb.erge.model.MyUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    @Test
    public void savedUserLoadsUntilTheParentCentreLogsOut() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(UserPrefs.loadUserInfo(context));
        MyUserInfo.DataBean user = new MyUserInfo.DataBean();
        user.setNickname("小明");
        UserPrefs.saveUserInfo(user, context);
        MyUserInfo.DataBean loaded = UserPrefs.loadUserInfo(context);
        assertEquals("小明", loaded.getNickname());
        assertEquals(1, loaded.getIslogin());
        // ParentCenterActivity's logout writes this key alone.
        context.getSharedPreferences("setting", 0).edit().putInt("islogin", 0).commit();
        assertNull(UserPrefs.loadUserInfo(context));
    }
}
