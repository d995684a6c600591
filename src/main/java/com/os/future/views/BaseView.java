package com.os.future.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base classes shared by every screen, and the Env holder of the current activity.
 */
public class BaseView {

    private BaseView() {
    }

    /**
     * Base screen: records itself as Env.currentActivity and handles clicks.
     */
    public abstract static class BaseActivity extends AppCompatActivity implements View.OnClickListener {

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Env.currentActivity = this;
        }

        @Override
        protected void onResume() {
            super.onResume();
            Env.currentActivity = this;
        }
    }

    /**
     * Base fragment: subclasses build their view in onCreateViewPost and handle clicks.
     */
    public abstract static class BaseFragment extends Fragment implements View.OnClickListener {

        /**
         * Builds and returns the fragment's view.
         */
        public abstract View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return onCreateViewPost(inflater, container, savedInstanceState);
        }
    }

    /**
     * Holds the activity in the foreground, used as Context by screens and Util.
     */
    public static class Env {
        public static Activity currentActivity;
    }
}
