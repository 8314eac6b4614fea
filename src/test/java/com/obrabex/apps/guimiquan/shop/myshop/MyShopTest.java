/*
 * Tests the shop's delivery addresses and business registration against the StandIn server store.
 * The address flow goes MyShopActivity → MyShopCAActivity → the add or edit form, and back.
 * Robolectric does not deliver results between these activities, so pickRegion and returnResult
 * hand them over by hand. Each step is checked in both the delivery_addrs rows and the list texts.
 * The registration test fills MineInfoShopEditActivity twice: first to register, then in edit
 * mode, checking the user row and MineInfoModel each time.
 */
package com.obrabex.apps.guimiquan.shop.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.shop.MineInfoShopEditActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.shop.ShopTest;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopAddActivity;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCAActivity;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCAData;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCALogic;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** My shop against the stand-in: delivery addresses added, edited (the default one staying default) and picked; the business registered and edited. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {

    /**
     * Each test gets its server store and sign-in through this rule.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void addressesAreAddedEditedAndPicked() throws Exception {
        final JSONObject me = standIn.signIn();
        // as the "me" tab's 淘货 entry opens it
        Activity myShop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        // The consignee address entry opens the address list.
        myShop.findViewById(R.id.my_consignee_address_layout).performClick();
        Activity addresses = StandIn.next(myShop);
        assertTrue(addresses instanceof MyShopCAActivity);
        final ListView list = ((ScrollListView) addresses.findViewById(R.id.my_shop_ca_listview)).getRefreshableView();
        // A new user has no addresses, so the list shows its empty tip.
        StandIn.waitFor(() -> StandIn.texts(ShopTest.decor(addresses)).contains("还没有收货地址"));

        // my_shop_ca_finish opens the form in add mode, as its title confirms.
        addresses.findViewById(R.id.my_shop_ca_finish).performClick();
        Activity add = StandIn.next(addresses);
        assertEquals("新增收货地址", ShopTest.text(add, R.id.my_shop_common_title_content));
        type(add, R.id.edit_consignee, "小雨");
        type(add, R.id.edit_detail_address, "文一西路100号");
        pickRegion(add);
        assertEquals("浙江杭州", ShopTest.text(add, R.id.edit_location));
        add.findViewById(R.id.my_shop_editaddress_finish).performClick();
        // Without a phone number the form stops with a toast, and no row is written.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(addresses().isEmpty());

        type(add, R.id.edit_phone_num, "13900000000");
        add.findViewById(R.id.my_shop_editaddress_finish).performClick();
        StandIn.waitFor(() -> add.isFinishing());
        JSONObject kept = store().first("delivery_addrs", "userid", me.getString("userid"));
        assertEquals("文一西路100号", kept.getString("addr"));
        // code comes from the region picker's "330100" answer, not from a typed field.
        assertEquals("330100", kept.getString("code"));
        assertEquals("13900000000", kept.getString("phone"));
        // The result is handed back by hand, and the list then reloads with the new address.
        returnResult(addresses, add);
        StandIn.waitFor(() -> StandIn.texts(list).contains("小雨"));
        // Region and street are shown joined in one text.
        assertTrue(StandIn.texts(list).toString(), StandIn.texts(list).containsAll(
                java.util.Arrays.asList("小雨", "13900000000", "浙江杭州文一西路100号")));

        // With one address, child 0 is that row, and its edit_setting opens the form in edit mode.
        list.getChildAt(0).findViewById(R.id.edit_setting).performClick();
        Activity edit = StandIn.next(addresses);
        assertEquals("编辑收货地址", ShopTest.text(edit, R.id.my_shop_common_title_content));
        // The edit form opens with the saved region already filled in.
        assertEquals("浙江杭州", ShopTest.text(edit, R.id.edit_location));
        type(edit, R.id.edit_detail_address, "文一西路200号");
        edit.findViewById(R.id.my_shop_editaddress_finish).performClick();
        StandIn.waitFor(() -> edit.isFinishing());
        // Editing updates the same row, found by the kept id, and adds no new one.
        assertEquals("文一西路200号", store().get("delivery_addrs", kept.getString("id")).getString("addr"));
        returnResult(addresses, edit);
        StandIn.waitFor(() -> StandIn.texts(list).contains("浙江杭州文一西路200号"));
        assertTrue(StandIn.texts(list).toString(), StandIn.texts(list).contains("浙江杭州文一西路200号"));

        // picking one for an order (ShopOrderMsgEdtLogic.gotoUpdateAddress)
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyShopCAActivity.class)
                .putExtra("intent_key_from", 3);
        // intent_key_from 3 opens the list as an address picker for an order.
        Activity picker = Robolectric.buildActivity(MyShopCAActivity.class, pick).setup().get();
        final ListView pickList = ((ScrollListView) picker.findViewById(R.id.my_shop_ca_listview)).getRefreshableView();
        StandIn.waitFor(() -> pickList.getChildCount() > 0);
        // Tapping a row finishes the picker at once with RESULT_OK and the MyShopCAData under
        // key_chose_data.
        pickList.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MyShopCAData chosen = (MyShopCAData) shadowOf(picker).getResultIntent().getSerializableExtra("key_chose_data");
        assertEquals(kept.getString("id"), chosen.getUuid());
        assertEquals("文一西路200号", chosen.getAddress());
    }

    @Test
    public void editingAnotherAddressKeepsTheDefaultOne() throws Exception {
        String me = standIn.signIn().getString("userid");
        // Two addresses are seeded, with "home" as the default (1) and "work" not (0).
        store().insert("delivery_addrs", new JSONObject().put("id", "home").put("userid", me).put("name", "小雨")
                .put("phone", "13900000000").put("code", "330100").put("addr", "文一西路100号").put("default", 1));
        store().insert("delivery_addrs", new JSONObject().put("id", "work").put("userid", me).put("name", "小雨")
                .put("phone", "13900000000").put("code", "330100").put("addr", "文三路90号").put("default", 0));
        Activity addresses = Robolectric.buildActivity(MyShopCAActivity.class).setup().get();
        final ListView list = ((ScrollListView) addresses.findViewById(R.id.my_shop_ca_listview)).getRefreshableView();
        StandIn.waitFor(() -> StandIn.texts(list).toString().contains("文三路90号"));
        // Row order is not fixed, so the index of the "work" row is found from its text.
        int work = StandIn.texts(list.getChildAt(0)).toString().contains("文三路90号") ? 0 : 1;
        list.getChildAt(work).findViewById(R.id.edit_setting).performClick();
        Activity edit = StandIn.next(addresses);
        type(edit, R.id.edit_detail_address, "文三路100号");
        edit.findViewById(R.id.my_shop_editaddress_finish).performClick();
        StandIn.waitFor(() -> edit.isFinishing());
        returnResult(addresses, edit);
        StandIn.waitFor(() -> StandIn.texts(list).toString().contains("文三路100号"));
        // The other row, 1 - work, must still have its default checkbox ticked after the edit.
        assertTrue(((CheckBox) list.getChildAt(1 - work).findViewById(R.id.address_item_checkbox)).isChecked());
        // In the locally kept list, only "home" may be default, and each assertion is labelled
        // with the uuid.
        for (MyShopCAData kept : new MyShopCALogic(addresses).getDataFromLocal()) {
            assertEquals(kept.getUuid(), "home".equals(kept.getUuid()), kept.isDefault());
        }
    }

    @Test
    public void theBusinessIsRegisteredThenEdited() throws Exception {
        final JSONObject me = standIn.signIn();
        Context context = RuntimeEnvironment.getApplication();
        // as the shop channel's add-post asks an unregistered user (ShopAddPostLogic), with the post screen as target
        Intent register = MineInfoShopEditActivity.getJumpRegisterIntentWithTargetIntent(context,
                new Intent(context, PostIndexActivity.class));
        // The register intent carries PostIndexActivity as the target to open once registration is
        // done.
        Activity form = Robolectric.buildActivity(MineInfoShopEditActivity.class, register).setup().get();
        type(form, R.id.MineInfoShopNameEdit, "小雨代购");
        type(form, R.id.MineInfoShopPhoneEdit, "13900000001");
        type(form, R.id.MineInfoShopQQEdit, "123456789");
        form.findViewById(R.id.okBtn).performClick();
        // With shop words empty, the form stops with that toast and sends nothing.
        assertEquals(form.getString(R.string.mine_info_shop_please_input_words), ShadowToast.getTextOfLatestToast());
        type(form, R.id.MineInfoShopWordsEdit, "日韩美妆代购");
        form.findViewById(R.id.okBtn).performClick();
        // The shop name is stored in the user row's businessman field, and the test waits for it.
        StandIn.waitFor(() -> "小雨代购".equals(store().get("users", me.getString("id")).optString("businessman")));
        JSONObject user = store().get("users", me.getString("id"));
        assertEquals("123456789", user.getString("qq"));
        assertEquals("日韩美妆代购", user.getString("productDesc"));
        // Saving shows a dialog, and its OK button finishes the form and starts the target.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        assertTrue(form.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostIndexActivity.class.getName(), next.getComponent().getClassName());
        // MineInfoModel learns that the user has a shop asynchronously.
        StandIn.waitFor(() -> MineInfoModel.instance().isShop());

        // the profile's shop entry (ShopInfoEditor) edits it
        Intent change = new Intent(context, MineInfoShopEditActivity.class).putExtra("edit_flag", "edit_flag_change");
        // The edit_flag extra opens the same form in edit mode, prefilled from the saved shop.
        Activity edit = Robolectric.buildActivity(MineInfoShopEditActivity.class, change).setup().get();
        assertEquals("小雨代购", ShopTest.text(edit, R.id.MineInfoShopNameEdit));
        assertEquals("日韩美妆代购", ShopTest.text(edit, R.id.MineInfoShopWordsEdit));
        edit.findViewById(R.id.okBtn).performClick();
        // Submitting without changes only shows the no-changes toast.
        assertEquals(edit.getString(R.string.mine_info_shop_no_changes), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.MineInfoShopWordsEdit, "日韩美妆，正品代购");
        edit.findViewById(R.id.okBtn).performClick();
        StandIn.waitFor(() -> edit.isFinishing());
        assertEquals("日韩美妆，正品代购", store().get("users", me.getString("id")).getString("productDesc"));
        // The new words reach both the user row and MineInfoModel.
        assertEquals("日韩美妆，正品代购", MineInfoModel.instance().getShopWords());
    }

    private Store store() {
        return standIn.server().store();
    }

    private List<JSONObject> addresses() throws Exception {
        // Finds the user's addresses through the userid of the row whose phone is StandIn.PHONE.
        return store().find("delivery_addrs", "userid", store().first("users", "phone", StandIn.PHONE).getString("userid"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the region field and answers as the region picker (GetAddressInfoActivity) does. */
    private static void pickRegion(Activity form) {
        StandIn.tap(form.findViewById(R.id.edit_location));
        // The region field starts GetAddressInfoActivity for a result, and the intent is taken
        // from the shadow.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(GetAddressInfoActivity.class.getName(), picker.getComponent().getClassName());
        // receiveResult feeds this answer to the form as if the picker had returned it.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("province", "浙江").putExtra("city", "杭州").putExtra("code", "330100"));
    }

    /** Hands a finished form's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity form) {
        // Passes the form's own intent, result code and result data to the starting screen, which
        // uses them to reload.
        shadowOf(from).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }
}
