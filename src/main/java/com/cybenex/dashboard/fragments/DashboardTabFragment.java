package com.cybenex.dashboard.fragments;

import screens.TitleScreenFragment;

/**
 * Root screen of a dashboard bottom tab; its toolbar home item opens the dashboard drawer.
 */
public abstract class DashboardTabFragment extends TitleScreenFragment {
}
