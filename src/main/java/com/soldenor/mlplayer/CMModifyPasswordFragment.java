package com.soldenor.mlplayer;

/**
 * 修改密码与CMResetPasswordFragment是同一界面；DetailActivity只按类名放行此类
 */
public class CMModifyPasswordFragment extends CMResetPasswordFragment {
}
