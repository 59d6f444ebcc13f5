package com.soldenor.mlplayer.phone;

/**
 * Hosts the detail fragment in landscape (orientation set in the manifest).
 */
public class DetailLandActivity extends DetailActivity {
}
