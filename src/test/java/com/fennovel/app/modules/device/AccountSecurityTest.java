/*
 * Each test starts the app, logs in with a seeded account and reaches Account and security through
 * openAccountSecurity, which also stores host and main. The first test reads the shown name, email
 * and phone, edits two of them through MineInfoModifyActivity, and checks both the screen and
 * GlobalData after returning. The second uses an account that sees node selection. It picks the
 * second node and checks that the API host, the saved "node" setting and the device list change.
 * It then reopens the screen to read the node the server now reports.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.utils.Constant;
import com.fennovel.jmuxkit.widget.compound.JMOperateShowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Account and security (name, email, phone, node) and node selection, reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * Set only by openAccountSecurity; tearDown stops it, so every test must open the screen first
     * or tearDown throws.
     */
    private AppHost host;
    /**
     * Kept so that later steps can reopen Account and security from the main screen after the
     * screens above it finish.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        host.stop();
    }

    private AccountSecurityActivity openAccountSecurity(String account, String password) throws Exception {
        host = AppHost.start();
        host.login(account, password);
        main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        // Waits until the Me tab shows its logout button, so the account row is rendered before it
        // is tapped.
        host.settle(() -> main.findViewById(R.id.user_button_exit_login).isShown(), 1500);
        main.findViewById(R.id.mine_account_security_layout).performClick();
        host.settle();
        return host.current(AccountSecurityActivity.class);
    }

    /**
     * Clicks a view on whatever screen is current, settles, then asserts the expected screen is
     * now on top and returns it.
     */
    private <T extends Activity> T tap(int id, Class<T> opens) throws Exception {
        host.current().findViewById(id).performClick();
        host.settle();
        return host.current(opens);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndOpensItsEditors() throws Exception {
        AccountSecurityActivity security = openAccountSecurity("demo", "demo123");
        assertEquals("Dana Demo", text(security, R.id.nick_name_tv));
        assertEquals("demo@example.com", text(security, R.id.email_tv));
        assertEquals("351910000100", text(security, R.id.phone_number_tv));
        // This account is not shown node selection.
        assertFalse(security.findViewById(R.id.node_selection).isShown());

        MineInfoModifyActivity edit = tap(R.id.modification_nick_name, MineInfoModifyActivity.class);
        ((JMOperateShowLayout) edit.findViewById(R.id.edit_info_et)).getInput().setText("Dana D");
        // The navigation bar's right button saves the edit.
        edit.getNavigation().getRightButton().performClick();
        host.settle();
        host.current(AccountSecurityActivity.class);
        // The same security instance is read after the editor closes, so the screen must update
        // the row in place.
        assertEquals("Dana D", text(security, R.id.nick_name_tv));

        edit = tap(R.id.modification_phone_number, MineInfoModifyActivity.class);
        assertEquals("351910000100", ((JMOperateShowLayout) edit.findViewById(R.id.edit_info_et)).getInput().getText().toString());
        ((JMOperateShowLayout) edit.findViewById(R.id.edit_info_et)).getInput().setText("351910000999");
        edit.getNavigation().getRightButton().performClick();
        host.settle();
        host.current(AccountSecurityActivity.class);
        assertEquals("351910000999", text(security, R.id.phone_number_tv));
        // The earlier name edit also reaches the user held in GlobalData.
        assertEquals("Dana D", GlobalData.getUser().name);

        // Only checks that the password row opens SetPasswordActivity.
        tap(R.id.modification_pwd, SetPasswordActivity.class);
    }

    @Test
    public void pickingANodeLogsInOnItAndReloadsTheDevices() throws Exception {
        AccountSecurityActivity security = openAccountSecurity("manager", "manager123");
        assertTrue(security.findViewById(R.id.node_selection).isShown());
        assertEquals("Europe", text(security, R.id.current_node));

        NodeSelectionActivity nodes = tap(R.id.node_selection, NodeSelectionActivity.class);
        RecyclerView list = nodes.findViewById(R.id.node_list);
        // Two nodes are listed, Europe first and marked as selected; Asia is the one picked below.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder europe = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder asia = list.findViewHolderForAdapterPosition(1);
        assertEquals("Asia", ((TextView) asia.itemView.findViewById(R.id.node_name)).getText().toString());
        assertTrue(europe.itemView.findViewById(R.id.node_select_image).isShown());
        assertFalse(asia.itemView.findViewById(R.id.node_select_image).isShown());

        // Keeps the old list object so the check below can prove it was replaced rather than
        // changed in place.
        List<Device> before = HomeFragment.mAllDevice;
        asia.itemView.performClick();
        // The repeated pick must end in the same state as a single one.
        asia.itemView.performClick(); // a second tap before the list's next layout
        host.settle();
        // The node's API host is the server's base URL followed by "asia/"; it must be both the
        // live host and the value saved under "node".
        String asiaUrl = host.server.url() + "asia/";
        assertEquals(asiaUrl, Constant.API_HOST);
        assertEquals(asiaUrl, new SPUtil(nodes).getString("node", ""));
        // assertNotSame passes only if the device list is a new object, meaning it was reloaded
        // after the switch.
        assertNotSame(before, HomeFragment.mAllDevice);
        assertEquals("Van 1", HomeFragment.mAllDevice.get(0).deviceName);
        assertEquals("Van 1", GlobalData.getDevice().deviceName);

        // the server now names Asia as the account's node
        nodes.finish();
        host.settle();
        // Both screens are closed and Account and security is opened fresh, so the node shown
        // comes from a new load rather than the old screen.
        host.current(AccountSecurityActivity.class).finish();
        host.settle();
        main.findViewById(R.id.mine_account_security_layout).performClick();
        host.settle();
        assertEquals("Asia", text(host.current(AccountSecurityActivity.class), R.id.current_node));
    }
}
