/*
 * Keeps the joystick configurations loaded from the app's "cfg" asset folder and tracks which one
 * is current. Each configuration is stored twice: in a map keyed by vendor and product id, for
 * direct lookup, and in a list, for cycling in load order. The handlers read
 * getCurrentJoystickConfig() when they open their device, so after a switch they must reopen it to
 * apply the new mapping. The constructor publishes the instance through msInstance, and
 * initConfigs() needs MainService.msInstance to be set first.
 */
package com.evvidor.teamateservice.inject.handler;

import android.content.res.AssetManager;

import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.inject.handler.device.JoystickConfig;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

public class JoystickConfigMgr {

	/**
	 * Set by the constructor, so the most recently constructed manager is the one the handlers
	 * see.
	 */
	public static JoystickConfigMgr msInstance = null;

	/**
	 * Orders keys by vendor id, then by product id, so that TreeMap lookups by value work; e.g.
	 * (0x045E, 0x028E) sorts before (0x045E, 0x02EA).
	 */
	class CfgKey implements Comparable<CfgKey> {
		int venderId;
		int productId;

		public CfgKey(int vid, int pid) {
			this.venderId = vid;
			this.productId = pid;
		}

		@Override
		public int compareTo(CfgKey another) {
			if (venderId != another.venderId) {
				return venderId - another.venderId;
			}
			return productId - another.productId;
		}
	};

	/**
	 * If two files have the same vendor and product ids, the later one replaces the earlier in the
	 * map, but both stay in the list.
	 */
	TreeMap<CfgKey, JoystickConfig> mCfgMap = new TreeMap<CfgKey, JoystickConfig>();
	ArrayList<JoystickConfig> mCfgArray = new ArrayList<JoystickConfig>();

	/**
	 * Stays -1, with a default JoystickConfig as current, until initConfigs loads at least one
	 * file.
	 */
	int mCurrentArrayIdx = -1;
	JoystickConfig mCurrentConfig = new JoystickConfig();

	public JoystickConfigMgr() {
		msInstance = this;
	}

	public void initConfigs() {
		AssetManager am = MainService.msInstance.getAssets();
		try {
			// The order of the asset listing sets the list order and decides which configuration
			// starts as current; an IOException on any file stops the loop, keeping the
			// configurations already added.
			String[] cfgs = am.list("cfg");
			for (int i = 0; i < cfgs.length; i++) {
				String fname = "cfg/" + cfgs[i];
				InputStream is = am.open(fname);
				JoystickConfig cfg = new JoystickConfig();
				cfg.load(is);
				is.close();
				mCfgMap.put(new CfgKey(cfg.venderId, cfg.productId), cfg);
				mCfgArray.add(cfg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mCfgArray.size() > 0) {
			mCurrentConfig = mCfgArray.get(0);
			mCurrentArrayIdx = 0;
		}
	}

	public boolean switchToNextConfig() {
		boolean result = false;
		// With no config loaded the current one is kept.
		if (mCfgArray.size() == 0) {
			return result;
		}
		// Wraps with modulo: with 3 configurations the index goes 2 to 3, then to 0. Before any
		// load it goes from -1 to 0.
		mCurrentArrayIdx++;
		mCurrentArrayIdx %= mCfgArray.size();
		JoystickConfig cfg = mCfgArray.get(mCurrentArrayIdx);
		if (cfg != null) {
			mCurrentConfig = cfg;
			result = true;
		}
		return result;
	}

	/**
	 * On a miss the current configuration is kept, a debug line names the ids in hex, and false is
	 * returned.
	 */
	public boolean switchToConfig(int venderId, int productId) {
		boolean result = true;
		JoystickConfig cfg = mCfgMap.get(new CfgKey(venderId, productId));
		if (cfg != null) {
			mCurrentConfig = cfg;
		} else {
			result = false;
			DebugInfoShow.msInstance.addScrollDebugInfo2(String.format("Do not support (0x%04X, 0x%04X), using default.", venderId,
					productId));
		}
		return result;
	}

	public JoystickConfig getCurrentJoystickConfig() {
		return mCurrentConfig;
	}

	public String getCurrentJoystickName() {
		return mCurrentConfig.deviceName;
	}
}
