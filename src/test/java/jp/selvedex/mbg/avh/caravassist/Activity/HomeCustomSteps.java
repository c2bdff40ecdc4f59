package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The way to the home-screen editor, for the editor's tests. */
public final class HomeCustomSteps {

    private HomeCustomSteps() {
    }

    /** On Home, the user registers an HU at home (the model list ends on Home with its target and model), then opens the editor. */
    static NewHomeCustomActivity openEditor(AppHost host, String target, String model) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("target", target).putExtra("model", model));
        return openFromHome(host);
    }

    /** Home's "settings transfer" row, then "home screen" in its chooser. */
    static NewHomeCustomActivity openFromHome(AppHost host) {
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        RecyclerView list = home.findViewById(R.id.recycler_home);
        list.scrollToPosition(4);
        host.pump(100);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        NewHomeCustomActivity editor = host.waitForTop(NewHomeCustomActivity.class, 5000);
        host.pump(1500);
        return editor;
    }
}
