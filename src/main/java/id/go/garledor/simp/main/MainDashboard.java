/*
 * Top-level container for a logged-in user: it inflates the shared container layout and pushes
 * Dashboard as its root child once. mIsViewInited stops a second push when onActivityCreated runs
 * again on the same instance.
 */
package id.go.garledor.simp.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import id.go.garledor.simp.R;
import id.go.garledor.simp.main.dashboard.Dashboard;

public class MainDashboard extends BaseContainerFragment {
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    private void initView() {
        // animate is false because the stack is empty and there is no current child to hide.
        replaceFragment(new Dashboard(), false);
    }

    @Override
    public boolean showingBrandLogo() {
        return true;
    }


}
