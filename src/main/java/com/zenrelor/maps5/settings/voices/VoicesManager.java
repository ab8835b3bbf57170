package com.zenrelor.maps5.settings.voices;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.settings.SettingsManager;
import com.zenrelor.maps5.tts.Mp3Player;
import com.zenrelor.maps5.tts.PicoPlayer;
import com.zenrelor.maps5.tts.TTSPlayer;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.lang.ref.WeakReference;

/**
 * This is a lazy singleton. Each player is created on first request and then shared, and the
 * synchronized getters keep concurrent first calls from creating two.
 * It also drives the voices screen: the installed voices and the shop catalog, whose answers the
 * engine hands back through the on* methods below, and the current voice kept in the settings.
 */
public class VoicesManager {

	private TTSPlayer ttsPlayer;
	private Mp3Player mp3Player;
	private static VoicesManager instance;
	
	/**
	 * Held weakly because the static singleton outlives activities.
	 */
	private WeakReference<VoicesActivity> currentActivity = new WeakReference<VoicesActivity>(null);
	private AvailableVoicesAdapter availableVoicesAdapter;
	private ShopVoicesAdapter shopVoicesAdapter;
	
	private VoicesManager(){		
	}
	
	public static synchronized VoicesManager getInstance()	{
		if (instance == null)
			instance = new VoicesManager();
		
		return instance;
	}
	
	
	public final synchronized TTSPlayer getTTSPlayer() {
		
		if (ttsPlayer == null) {
			ttsPlayer = new PicoPlayer();			
		}
		return ttsPlayer;		
	}	
	
	public final synchronized Mp3Player getMp3Player() {
		
		if (mp3Player == null) {
			mp3Player = new Mp3Player();			
		}
		return mp3Player;		
	}	
	
	private SettingsManager getSettings() {
		return R66Application.getInstance().getSettingsManger();
	}
	
	public void setCurrentActivity(VoicesActivity activity) {
		currentActivity = new WeakReference<VoicesActivity>(activity);
	}
	
	/**
	 * The engine tells whether guidance needs a voice file that is not there yet.
	 */
	public boolean isVoiceFileRequired() {
		return Native.isVoiceFileRequired();
	}
	
	public void setUserDownloadedVoice(boolean downloaded) {
		Native.setUserDownloadedVoice(downloaded);
	}
	
	/**
	 * True when at least one voice is installed.
	 */
	public boolean isVoiceDownloaded() {
		return !VoiceItem.readListFromBuffer(Native.getDownloadedVoices()).isEmpty();
	}
	
	/**
	 * The voice file name kept in the settings, or the automatic setting's key.
	 */
	public String getCurrentVoiceFileName() {
		return getSettings().navigation.getVoiceLanguage();
	}
	
	public boolean isAutomaticVoice() {
		return getSettings().navigation.isAutomaticVoice();
	}
	
	/**
	 * Stores the installed voice with this id as the current one; -1 stores the automatic choice.
	 * The settings hand the change to the engine (setEngineVoice).
	 */
	public void setCurrentVoice(long voiceId) {
		SettingsManager sm = getSettings();
		if (voiceId == -1) {
			sm.navigation.setVoiceLanguage(sm.getAutomaticSettingKey());
			return;
		}
		VoiceItem item = availableVoicesAdapter.getModel().getItemById(voiceId);
		if (item != null) {
			sm.navigation.setVoiceLanguage(item.fileName);
		}
	}
	
	/**
	 * Hands the voice file to the engine; null means the automatic choice.
	 */
	public void setEngineVoice(String voiceFileName) {
		Native.setVoice(voiceFileName);
	}
	
	/**
	 * Reads the installed voices from the engine when forced or when none were read yet, and hands
	 * them to the screen.
	 */
	public void prepareAvailable(boolean forceParse) {
		if (forceParse || availableVoicesAdapter == null) {
			VoicesModel model = new VoicesModel(VoiceItem.readListFromBuffer(Native.getDownloadedVoices()));
			availableVoicesAdapter = new AvailableVoicesAdapter(currentActivity.get(), model);
		}
		if (currentActivity.get() != null) {
			currentActivity.get().dataReady(availableVoicesAdapter);
		}
	}
	
	public AvailableVoicesAdapter getAvailableVoicesAdapter() {
		return availableVoicesAdapter;
	}
	
	public BaseVoicesAdapter getShopVoicesAdapter() {
		return shopVoicesAdapter;
	}
	
	/**
	 * Asks the engine for the voices catalog; it answers through onVoicesCatalogOpened.
	 */
	public void tryOpeningVoicesCatalog() {
		int error = Native.openVoicesCatalog();
		if (error != R66Error.KNoError.intValue) {
			R66Log.error(this, "Error when opening the voices catalog: " + error);
		}
	}
	
	/**
	 * The engine's answer to tryOpeningVoicesCatalog: the shop list is shown.
	 */
	public void onVoicesCatalogOpened(final int result, final byte[] buffer) {
		if (result != R66Error.KNoError.intValue) {
			R66Log.error(this, "The voices catalog did not open: " + result);
			return;
		}
		VoicesActivity activity = currentActivity.get();
		shopVoicesAdapter = new ShopVoicesAdapter(activity, new VoicesModel(VoiceItem.readListFromBuffer(buffer)));
		if (activity != null) {
			activity.switchToShopView();
			activity.dataReady(shopVoicesAdapter);
		}
	}
	
	/**
	 * Starts the download of a shop voice on the UI thread; the engine reports its progress and end.
	 */
	public void downloadItem(final long voiceId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				int error = Native.downloadVoiceItem(voiceId);
				if (error != R66Error.KNoError.intValue) {
					R66Log.error(VoicesManager.class, "Error when downloading the voice " + voiceId + ": " + error);
					shopVoicesAdapter.getModel().setVoiceState(voiceId, ShopItemState.State.UNAVAILABLE);
				} else {
					shopVoicesAdapter.getModel().setVoiceState(voiceId, ShopItemState.State.DOWNLOADING);
				}
				shopVoicesAdapter.dataChanged();
			}
		});
	}
	
	public void onVoiceDownloadProgress(final long voiceId, final int progress) {
		shopVoicesAdapter.setVoiceDownloadProgress(voiceId, progress);
		shopVoicesAdapter.dataChanged();
	}
	
	/**
	 * The engine's end of a download (an error or a cancel leaves the voice not installed).
	 */
	public void onVoiceDownloadCompleted(final long voiceId, final int result) {
		VoiceItem item = shopVoicesAdapter.getModel().getItemById(voiceId);
		if (result == R66Error.KNoError.intValue) {
			item.isContentAvailable = true;
			item.setState(ShopItemState.State.DOWNLOADED);
		} else {
			item.setState(ShopItemState.State.UNAVAILABLE);
		}
		shopVoicesAdapter.dataChanged();
		VoicesActivity activity = currentActivity.get();
		if (activity != null && activity.isCancelDialogShowing()) {
			activity.removeCancelDialog();
		}
	}
	
	public void showCancelVoiceDialog(VoiceItem item) {
		currentActivity.get().showCancelVoiceDownload(item);
	}
	
	/**
	 * Deletes the installed voices with these ids (-1 marks an unused slot) and takes them out of
	 * the installed list.
	 */
	public void deleteItems(long[] voiceIds) {
		for (long voiceId : voiceIds) {
			if (voiceId == -1) {
				continue;
			}
			int error = Native.deleteVoiceItem(voiceId);
			if (error != R66Error.KNoError.intValue) {
				R66Log.error(this, "Error when deleting the voice " + voiceId + ": " + error);
				continue;
			}
			VoiceItem item = availableVoicesAdapter.getModel().getItemById(voiceId);
			if (item != null) {
				availableVoicesAdapter.getModel().remove(item);
			}
			if (shopVoicesAdapter != null) {
				VoiceItem shopItem = shopVoicesAdapter.getModel().getItemById(voiceId);
				if (shopItem != null) {
					shopItem.isContentAvailable = false;
					shopItem.setState(ShopItemState.State.UNAVAILABLE);
				}
			}
		}
	}
}
