package jp.selvedex.mbg.avh.caravassist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.InformationActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.RegisterTypeSelectedActivity;
import jp.selvedex.mbg.avh.caravassist.Adapter.FavTeamRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.SportsRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.SportsSerarchRecycAdapter;
import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComActivityLifecycleCallbacks;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.DB.BookMarkDao;
import jp.selvedex.mbg.avh.caravassist.DB.CompDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.ETagDao;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDao;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDataReceiveHelper;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;
import standin.AppHost;
import standin.ClauseServer;
import standin.HeadUnit;

/**
 * The steps the tests of every area share: the app in a fresh process, a returning user's start to Home, the stand-in
 * HU registered, logged in and unlinked, and the taps that lead anywhere (a list row, the menu, registering in the car).
 */
public final class AppSteps {

    /** The stand-in HU's Bluetooth address, as registeredHu saves it in slot 1. */
    public static final String BD = "00:11:22:33:44:55";

    /**
     * The application the last reset was done for. A match means this test's process is already
     * fresh, so every step may call freshProcess.
     */
    private static Application processOwner;

    private AppSteps() {
    }

    /**
     * This test's app in a fresh process. Robolectric makes a new application, with new files, for each test, but keeps
     * the classes' statics from test to test. So the earlier test's run ends first (a new AppHost closes it, and its
     * sports catalogue refresh is let finish), then the singletons that hold that run's database, picture folder,
     * activity counts and permission requests are dropped. Runs once per test; the steps below call it.
     */
    public static void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // A second call in the same test, for example startAtHome after registeredHu, returns
        // here. It keeps what the first step saved.
        if (app == processOwner) {
            return;
        }
        processOwner = app;
        new AppHost();
        SportsDataReceiveHelper refresh = SportsDataReceiveHelper.getmInstance();
        // This waits at most 100 × 100 ms = 10 s for the earlier run's refresh to end.
        for (int i = 0; i < 100 && refresh.isGettingSportsData(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The flag is cleared even if the refresh still ran after 10 s, so this run does not find
        // a refresh already in progress.
        refresh.setGettingSportsDataState(false);

        // With the instances gone, the next getInstance opens this test's database and not the
        // earlier test's files.
        ReflectionHelpers.setStaticField(CompDBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BookMarkDao.class, "mInstance", null);
        for (Class<?> dao : new Class<?>[]{SportsDao.class, ETagDao.class}) {
            for (Field f : dao.getDeclaredFields()) {
                // Every non-final static of these DAOs is cleared, whatever its name. Reflection
                // cannot reset the final ones, so they are left.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    ReflectionHelpers.setStaticField(f, null);
                }
            }
        }
        // Leftover counts would still include the earlier test's activities.
        for (String counter : new String[]{"started", "stopped", "resumed", "paused"}) {
            ReflectionHelpers.setStaticField(ComActivityLifecycleCallbacks.class, counter, 0);
        }
        // The list is replaced, so this test starts with no activities listed.
        ReflectionHelpers.setStaticField(ComActivityLifecycleCallbacks.class, "activityList",
                Collections.synchronizedList(new ArrayList<>()));
        // The field is not final, so it is simply pointed at this run's picture folder. The
        // trailing separator lets file names be appended.
        SDStorageUtil.BGP_FILE_PATH = SDStorageUtil.getImageDirPath("BGP") + File.separator;
        // the team-logo folder, which these classes keep in a static final: an earlier run's is a link to this run's
        try {
            // The folder is made now so the link below has a target.
            Path sports = Files.createDirectories(Paths.get(StorageUtil.getStoragePath(StorageUtil.Directory.SPORTS_FILE)));
            for (Class<?> c : new Class<?>[]{HttpConnectionTask.class, SportsRecyclerAdapter.class,
                    FavTeamRecyclerAdapter.class, SportsSerarchRecycAdapter.class}) {
                Path kept = Paths.get(ReflectionHelpers.<String>getStaticField(c, "filePath"));
                // When the class was loaded in this test, it already holds this run's folder and
                // needs no link.
                if (!kept.equals(sports)) {
                    // Files.walk does not follow links. A link left by an earlier test is itself
                    // deleted, not the folder it points to. Reverse order deletes files before
                    // their folders.
                    try (Stream<Path> old = Files.walk(kept)) {
                        old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                    } catch (NoSuchFileException gone) {
                        // The kept folder never existed, so only its parent is made, to hold the
                        // link.
                        Files.createDirectories(kept.getParent());
                    }
                    // Whatever these classes write under their kept path now lands in this run's
                    // folder.
                    Files.createSymbolicLink(kept, sports);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The list is static, so requests from earlier tests would still be in it.
        RegisterTypeSelectedActivity.requestList.clear();
    }

    /** An HU registered on an earlier run in Home's slot 1: the stand-in's address BD, its model, destination and firmware. */
    public static void registeredHu(String modelNumber, String destination, String firmwareVersion) {
        // The HU is saved into this test's database. A later startAtHome in the same test does not
        // reset it.
        freshProcess();
        HuInfoModel hu = new HuInfoModel();
        hu.setDisplayOrderId(1);
        hu.setHu_id(BD);
        hu.setModelNumber(modelNumber);
        hu.setDestination(destination);
        hu.setFirmwareVersion(firmwareVersion);
        HuDBHelper.getInstance().saveHuByDisplayOrderId(hu);
    }

    /** A returning user starts the app: guide seen, EULA and policy 1.0 agreed (clause.example has 1.0), on to Home. */
    public static AppHost startAtHome() {
        freshProcess();
        SPHelper.getInstance().notShowStartGuide(true);
        SPHelper.getInstance().firstOpen(false);
        SPHelper.getInstance().setEulaVersion("1.0");
        SPHelper.getInstance().setPPVersion("1.0");
        // The server answers the same versions that were saved as agreed.
        new ClauseServer("1.0", "1.0");
        AppHost host = new AppHost().launch();
        host.waitForTop(HomeActivity.class, 5000);
        return host;
    }

    /** The user allows the app Bluetooth. */
    public static void allowBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The stand-in HU (at BD) connects to the listening app and goes through sequence 1, which the app accepts. */
    public static HeadUnit loggedInHu(AppHost host, String modelNumber, String destination, String firmwareVersion) {
        HeadUnit hu = new HeadUnit(BD, destination, modelNumber, firmwareVersion).on(host).connect(5000);
        // Only a true result means the app accepted the login.
        assertTrue(hu.register().getBoolean("result"));
        return hu;
    }

    /**
     * Ends the test's HU link; hu and host may be null. The app's BTSpp outlives a test: after a login it listens again
     * half a second after the link drops, so with a host that is waited for before BTSpp is stopped.
     */
    public static void endLink(AppHost host, HeadUnit hu) {
        if (hu != null) {
            hu.disconnect();
        }
        if (host != null) {
            // 800 ms is more than the half-second re-listen, so that re-listen has started before
            // the stop. Stopping earlier would let it start afterwards and reach the next test.
            host.pump(800);
        }
        // With a null host nothing is awaited. BTSpp is stopped only if it is not already idle.
        if (BTSpp.getInstance().getState() != BTSpp.STATE_NONE) {
            BTSpp.getInstance().stop();
        }
    }

    /** Taps row position of the list, as the user would: the row must be shown and tappable. */
    public static void tapRow(AppHost host, RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.pump(50);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The scroll
        // and pump before it make the row present.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue("row " + position + " is tappable", row.isClickable());
        row.performClick();
        host.pump(100);
    }

    /** Home's nav button: the menu. */
    public static InformationActivity openMenu(AppHost host) {
        host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.rightBtn).performClick();
        return host.waitForTop(InformationActivity.class, 5000);
    }

    /** Register button, "in the car", Next (Bluetooth already allowed): Home waits for the HU. */
    public static void startRegisterInCar(AppHost host) {
        host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.btn_home_register).performClick();
        RegisterTypeSelectedActivity type = host.waitForTop(RegisterTypeSelectedActivity.class, 3000);
        // Row 0 of the register types.
        tapRow(host, type.findViewById(R.id.recycler_register_type_selected), 0);
        type.findViewById(R.id.register_type_next_btn).performClick();
        host.waitForTop(HomeActivity.class, 3000);
        // the user then walks to the car: the app is listening by the time the HU connects
        host.pump(500);
    }
}
