/*
 * Standalone main that has ORMLite write the table configuration of annotated entity classes into
 * ormlite_config.txt.
 */
package com.soldenor.mlplayer.hudong.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	public static void main(String[] args) throws SQLException, IOException {
		// 这里在一个txt文件下生成相应的配置参数
		writeConfigFile("ormlite_config.txt");
	}
}
