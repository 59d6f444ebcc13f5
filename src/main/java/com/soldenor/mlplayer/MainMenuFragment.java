/*
 * Declares only an empty updateView hook; calling it changes nothing.
 */
package com.soldenor.mlplayer;

/**
 * 侧滑菜单；CMMainUI 只在个人信息广播到达时调用 updateView()。
 */
public class MainMenuFragment extends BaseFragment {

	public void updateView() {
	}
}
