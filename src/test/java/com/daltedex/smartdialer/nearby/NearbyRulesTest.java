/*
 * Checks nearby rules below the screen: contact and self filtering, the server's greeting and
 * praise limits, sincere pairing, the daily greeting record and a recycled module holder. setUp
 * takes the running API server from NearbyTests.device, and tearDown stops it so each test starts
 * from fresh server data. Network tests call NetHandler and block on the first emission.
 * NearbyTests.otherUser and call act as a second account against the same server.
 */
package com.daltedex.smartdialer.nearby;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyModule;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.Banner;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResult;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResult;
import com.daltedex.smartdialer.sincere.SincereManager;
import com.zenvafen.matrix_battery.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.device.Device;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the nearby screen rests on: whose rows are left out, greeting once a day, praising
 * once, the sincere pairing, the greeting record's day, and a recycled module slot.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = NearbyTests.device(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static NearbyPerson person(String userId, String phone, String gender) {
        NearbyPerson person = new NearbyPerson();
        person.userId = userId;
        person.phone = phone;
        person.gender = gender;
        return person;
    }

    private static NearbyModule module(String name, NearbyPerson... persons) {
        NearbyModule module = new NearbyModule();
        module.name = name;
        // Copied into an ArrayList so userList can be shortened in place; the fixed-size list from
        // Arrays.asList would reject removals.
        module.userList = new ArrayList<>(Arrays.asList(persons));
        return module;
    }

    private static List<String> names(List<NearbyModule> modules) {
        List<String> names = new ArrayList<>();
        for (NearbyModule module : modules) {
            // Encodes each module as its name followed by its remaining person count, so a praise
            // module left with one person becomes praise1.
            names.add(module.name + module.userList.size());
        }
        return names;
    }

    @Test
    public void theUserAndTheDevicesContactsAreLeftOutAndModulesLeftEmptyDropped() {
        // The contact is stored with spaces and dashes, while the person's phone is the compact
        // +8613800000501; filtering must still match them.
        Device.contact(app, "小雨", "+86 138-0000-0501");
        // Sets the signed-in user id, so persons with id 10001 count as the user.
        PrefEssentialUtil.setKey("account_user_id", "10001");
        NearbyPerson contact = person("50001", "+8613800000501", "female");
        NearbyPerson stranger = person("50003", "+8613800000503", "female");
        NearbyPerson self = person("10001", "+8613800000001", "female");
        NearbyModule banners = module("banner_diversion");
        // The banner module has no persons, only one banner.
        banners.banners = Collections.singletonList(new Banner());
        NearbyMutipleResponse response = new NearbyMutipleResponse();
        response.result = new NearbyMutipleResult();
        response.result.moduleList = new ArrayList<>(Arrays.asList(module("praise", contact), module("sincere", contact, self),
                banners, module("new_comer", stranger), module("nearby", contact, stranger, self)));

        // Traced: praise keeps its one person, so the contact is not removed there. sincere loses
        // both the contact and the user and is dropped. The banner module stays with zero persons,
        // new_comer keeps its stranger, and nearby is left with only the stranger 50003.
        NearbyManager.getInst().excludeContacts(response);
        assertEquals(Arrays.asList("praise1", "banner_diversion0", "new_comer1", "nearby1"), names(response.result.moduleList));
        assertEquals("50003", response.result.moduleList.get(3).userList.get(0).userId);
    }

    @Test
    public void theServerTakesOneGreetingADayForEachPersonAndOnePraiseFromEachUser() throws Exception {
        NearbyTests.signIn(app, NearbyTests.NUMBER);
        // The first greeting to 50002 gets 2000 and a second one the same day gets 4003. 50004 is
        // counted on its own and gets 2000.
        assertEquals(2000, NetHandler.getInst().sendNearbyHi("50002", "你好").toBlocking().first().resultCode);
        assertEquals(4003, NetHandler.getInst().sendNearbyHi("50002", "又见面了").toBlocking().first().resultCode);
        assertEquals(2000, NetHandler.getInst().sendNearbyHi("50004", "你好").toBlocking().first().resultCode);

        // The praise limit is per praiser: this user's repeat gets 4002, but another user's praise
        // still succeeds, and the server then reports praiseCount 5.
        assertEquals(2000, NetHandler.getInst().praiseNearbyPerson("50002").toBlocking().first().resultCode);
        assertEquals(4002, NetHandler.getInst().praiseNearbyPerson("50002").toBlocking().first().resultCode);
        // otherUser returns a pair whose first element is used as an auth token and whose second
        // is compared with user ids, as the match test shows.
        String[] other = NearbyTests.otherUser(server, "+8613800000777");
        JSONObject praised = NearbyTests.call(server, "POST", "/nearby/praise?user_id=50002&auth_token=" + other[0], "");
        assertEquals(5, praised.getJSONObject("result").getInt("praiseCount"));
    }

    @Test
    public void twoUsersAskingForASincereMatchWithinTheMinuteArePaired() throws Exception {
        NearbyTests.signIn(app, NearbyTests.NUMBER);
        // Asking twice while no one else is waiting gives success 0 both times, so the user is
        // never paired with themselves.
        assertEquals(0, NetHandler.getInst().fetchSincereMatch().toBlocking().first().result.success);
        assertEquals(0, NetHandler.getInst().fetchSincereMatch().toBlocking().first().result.success);

        String[] other = NearbyTests.otherUser(server, "+8613800000777");
        // The second user's request within the minute is paired at once with 10001 and marked
        // isAsked 1.
        JSONObject theirs = NearbyTests.call(server, "GET", "/sincere/match?auth_token=" + other[0], null).getJSONObject("result");
        assertEquals(1, theirs.getInt("success"));
        assertEquals(1, theirs.getInt("isAsked"));
        assertEquals("10001", theirs.getJSONObject("otherInfo").getString("userId"));

        // The first asker, asking again, now also gets success, with isAsked 0 and the second
        // user's id.
        SincereMatchResult mine = NetHandler.getInst().fetchSincereMatch().toBlocking().first().result;
        assertEquals(1, mine.success);
        assertEquals(0, mine.isAsked);
        assertEquals(other[1], mine.otherInfo.userId);

        String[] third = NearbyTests.otherUser(server, "+8613800000778");
        // A third user finds no one to pair with, since the first two are already matched.
        assertEquals(0, NearbyTests.call(server, "GET", "/sincere/match?auth_token=" + third[0], null).getJSONObject("result").getInt("success"));
    }

    @Test
    public void aGreetingIsKeptForItsDayOnly() {
        // Records today for 50002, then writes an old date for 50004 directly into the preference
        // file.
        NearbyManager.getInst().recordOccurrence("50002", "send_hi");
        app.getSharedPreferences(NearbyManager.PREF_OCCURRENCE, 0).edit().putString("50004", "Jan 1, 2020").commit();
        new SincereManager().initSincereDb();
        // Dates are compared as DateFormat.getDateInstance strings in the default locale. Only
        // today's entry is returned; the stale one reads as null.
        assertEquals(java.text.DateFormat.getDateInstance().format(new java.util.Date()), NearbyManager.getInst().getOccurrence("50002"));
        assertNull(NearbyManager.getInst().getOccurrence("50004"));
    }

    @Test
    public void aModuleSlotShowsTheGenderAgainWhenRecycledFromAPersonWithout() {
        NearbyPersonsActivity activity = Robolectric.buildActivity(NearbyPersonsActivity.class).setup().get();
        View card = LayoutInflater.from(activity).inflate(R.layout.holder_nearby_module, new FrameLayout(activity), false);
        HolderNearbyModule holder = new HolderNearbyModule(card);
        // A person with an empty gender hides the sex icon. Rebinding the same holder with a male
        // person must show it again, so each bind has to set the icon's visibility.
        holder.bindHolder(module("new_comer", person("50003", null, "")), activity, null);
        assertEquals(View.GONE, card.findViewById(R.id.holder_nearby_module_item1_sex_icon).getVisibility());
        holder.bindHolder(module("new_comer", person("50002", null, "male")), activity, null);
        assertEquals(View.VISIBLE, card.findViewById(R.id.holder_nearby_module_item1_sex_icon).getVisibility());
    }
}
