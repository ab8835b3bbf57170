/*
 * Engine icon ids as constants. Each id is an IconID wrapping one int, and the ids are grouped as
 * static fields of nested holder classes, one holder per category. The ids array lists all of them
 * for code that walks the whole set. Nothing here computes or looks anything up: callers pick a
 * constant such as CUiMainMenu.mmSearch and pass its getIconId() to whatever needs the number.
 * Each holder's fields are set when that holder class is first loaded, which also happens when the
 * ids array is built.
 */
package com.zenrelor.maps5.gen;

/**
 * Icon ids of the engine's icon table, one holder class per icon category.
 * <p>
 * Generated-style constants file. The engine's own icon table is not part of this tree, so
 * the values here are not taken from it: they are numbered in a plain way. The categories
 * are taken in alphabetical order and category number k (1 for the first) gets the block
 * k * 1000 .. k * 1000 + 999; within a category the icons are numbered 0, 1, 2... in
 * alphabetical order of their names and added to the block start. A block leaves room for ids
 * counted from one of its icons (the weather icons are Weather.weNoReport plus an offset).
 * <p>
 * ids holds every icon below, in the same order.
 */
public final class IconIDs {

	/**
	 * One engine icon id.
	 */
	public static final class IconID {
		/**
		 * The raw number the engine knows. It is final and set only by the constructor, so an
		 * IconID never changes after creation.
		 */
		private final int iconId;

		/**
		 * Package-private, so only code in com.zenrelor.maps5.gen can create ids; outside that
		 * package the constants here are the IconID objects available.
		 */
		IconID(int iconId) {
			this.iconId = iconId;
		}

		/**
		 * IconID does not override equals, so two separate IconID objects with the same number are
		 * not equal; compare getIconId() values, or use the shared constants themselves.
		 */
		public int getIconId() {
			return iconId;
		}
	}

	public static final class CUiDirections {
		/**
		 * Category 1 in alphabetical order, so its block starts at 1000; dirWalkVia, the fourth
		 * name, gets 1000 + 3 = 1003.
		 */
		public static final IconID dirDriveTo = new IconID(1000);
		public static final IconID dirDriveVia = new IconID(1001);
		public static final IconID dirWalkTo = new IconID(1002);
		public static final IconID dirWalkVia = new IconID(1003);
	}

	public static final class CUiGeneral {
		/**
		 * CUiGeneral has a single icon, so only 2000 of its block 2000..2999 is used.
		 */
		public static final IconID gCompass = new IconID(2000);
	}

	public static final class CUiLicenses {
		public static final IconID lLifeTimeLicense = new IconID(3000);
		public static final IconID lNavigation = new IconID(3001);
		public static final IconID lSafetyCameras = new IconID(3002);
		public static final IconID lTrafficInformation = new IconID(3003);
		public static final IconID lVoucherCode = new IconID(3004);
	}

	public static final class CUiLocationDetails {
		public static final IconID ldAddToFavourites = new IconID(4000);
		public static final IconID ldCall = new IconID(4001);
		public static final IconID ldOpenWebsite = new IconID(4002);
		public static final IconID ldRemoveFromFavourites = new IconID(4003);
		public static final IconID ldSaveContact = new IconID(4004);
		public static final IconID ldSearchAround = new IconID(4005);
		public static final IconID ldSend = new IconID(4006);
		public static final IconID ldSendViaEmail = new IconID(4007);
		public static final IconID ldSendViaMMS = new IconID(4008);
		public static final IconID ldSendViaMessage = new IconID(4009);
		public static final IconID ldShowOnMap = new IconID(4010);
		public static final IconID ldWeather = new IconID(4011);
		/**
		 * Fourth category, block 4000: ldWhatsNearby is the thirteenth name alphabetically, so it
		 * gets 4000 + 12 = 4012.
		 */
		public static final IconID ldWhatsNearby = new IconID(4012);
	}

	public static final class CUiMainMenu {
		public static final IconID mmAbout = new IconID(5000);
		public static final IconID mmDirections = new IconID(5001);
		public static final IconID mmDownloadMaps = new IconID(5002);
		public static final IconID mmExitApplication = new IconID(5003);
		public static final IconID mmHelp = new IconID(5004);
		public static final IconID mmLicenses = new IconID(5005);
		public static final IconID mmMap = new IconID(5006);
		public static final IconID mmRouteInfo = new IconID(5007);
		public static final IconID mmSearch = new IconID(5008);
		public static final IconID mmSearchAlongRoute = new IconID(5009);
		public static final IconID mmSettings = new IconID(5010);
		public static final IconID mmShow = new IconID(5011);
		public static final IconID mmStartResumeSimulation = new IconID(5012);
		public static final IconID mmStopNavigation = new IconID(5013);
		public static final IconID mmTerms = new IconID(5014);
	}

	public static final class CUiSearch {
		/**
		 * Category 6: sAddress sorts first and gets 6000, and sRecents, the fifth name, gets 6004.
		 */
		public static final IconID sAddress = new IconID(6000);
		public static final IconID sContacts = new IconID(6001);
		public static final IconID sFavourites = new IconID(6002);
		public static final IconID sPois = new IconID(6003);
		public static final IconID sRecents = new IconID(6004);
	}

	public static final class CUiShortcuts {
		/**
		 * sh2DPerspective sorts first because digits come before letters, which gives it 7000.
		 */
		public static final IconID sh2DPerspective = new IconID(7000);
		public static final IconID sh3DPerspective = new IconID(7001);
		public static final IconID shDayView = new IconID(7002);
		public static final IconID shGpsInfo = new IconID(7003);
		public static final IconID shNextLayout = new IconID(7004);
		public static final IconID shNightView = new IconID(7005);
		public static final IconID shRoadBlock = new IconID(7006);
		public static final IconID shShortcuts = new IconID(7007);
		/**
		 * shSoundOff comes before shSoundOn because 'f' sorts before 'n', so Off is 7008 and On is
		 * 7009.
		 */
		public static final IconID shSoundOff = new IconID(7008);
		public static final IconID shSoundOn = new IconID(7009);
		public static final IconID shStatistics = new IconID(7010);
		public static final IconID shUpdateSafetyCamera = new IconID(7011);
		public static final IconID shUpdateTraffic = new IconID(7012);
	}

	public static final class CUiShow {
		public static final IconID show3DBuildings = new IconID(8000);
		public static final IconID showMap = new IconID(8001);
		public static final IconID showSafetyCameras = new IconID(8002);
		public static final IconID showSatellite = new IconID(8003);
		public static final IconID showTraffic = new IconID(8004);
		public static final IconID showWeather = new IconID(8005);
		public static final IconID showWikipedia = new IconID(8006);
	}

	public static final class CUiWeather {
		public static final IconID wDaily = new IconID(9000);
		public static final IconID wGraph = new IconID(9001);
		public static final IconID wToday = new IconID(9002);
	}

	/**
	 * Flag and Weather follow all the CUi categories because 'C' sorts before 'F' and 'W', which
	 * makes them categories 10 and 11.
	 */
	public static final class Flag {
		public static final IconID flgFinish = new IconID(10000);
		public static final IconID flgGreen = new IconID(10001);
	}

	public static final class Weather {
		/**
		 * Other weather icons are counted as 11000 plus an offset; the block ends at 11999, so
		 * offsets up to 999 stay inside it.
		 */
		public static final IconID weNoReport = new IconID(11000);
	}

	/**
	 * Every icon id above (69).
	 */
	public static final IconID[] ids = new IconID[] {
		CUiDirections.dirDriveTo,
		CUiDirections.dirDriveVia,
		CUiDirections.dirWalkTo,
		CUiDirections.dirWalkVia,
		CUiGeneral.gCompass,
		CUiLicenses.lLifeTimeLicense,
		CUiLicenses.lNavigation,
		CUiLicenses.lSafetyCameras,
		CUiLicenses.lTrafficInformation,
		CUiLicenses.lVoucherCode,
		CUiLocationDetails.ldAddToFavourites,
		CUiLocationDetails.ldCall,
		CUiLocationDetails.ldOpenWebsite,
		CUiLocationDetails.ldRemoveFromFavourites,
		CUiLocationDetails.ldSaveContact,
		CUiLocationDetails.ldSearchAround,
		CUiLocationDetails.ldSend,
		CUiLocationDetails.ldSendViaEmail,
		CUiLocationDetails.ldSendViaMMS,
		CUiLocationDetails.ldSendViaMessage,
		CUiLocationDetails.ldShowOnMap,
		CUiLocationDetails.ldWeather,
		CUiLocationDetails.ldWhatsNearby,
		CUiMainMenu.mmAbout,
		CUiMainMenu.mmDirections,
		CUiMainMenu.mmDownloadMaps,
		CUiMainMenu.mmExitApplication,
		CUiMainMenu.mmHelp,
		CUiMainMenu.mmLicenses,
		CUiMainMenu.mmMap,
		CUiMainMenu.mmRouteInfo,
		CUiMainMenu.mmSearch,
		CUiMainMenu.mmSearchAlongRoute,
		CUiMainMenu.mmSettings,
		CUiMainMenu.mmShow,
		CUiMainMenu.mmStartResumeSimulation,
		CUiMainMenu.mmStopNavigation,
		CUiMainMenu.mmTerms,
		CUiSearch.sAddress,
		CUiSearch.sContacts,
		CUiSearch.sFavourites,
		CUiSearch.sPois,
		CUiSearch.sRecents,
		CUiShortcuts.sh2DPerspective,
		CUiShortcuts.sh3DPerspective,
		CUiShortcuts.shDayView,
		CUiShortcuts.shGpsInfo,
		CUiShortcuts.shNextLayout,
		CUiShortcuts.shNightView,
		CUiShortcuts.shRoadBlock,
		CUiShortcuts.shShortcuts,
		CUiShortcuts.shSoundOff,
		CUiShortcuts.shSoundOn,
		CUiShortcuts.shStatistics,
		CUiShortcuts.shUpdateSafetyCamera,
		CUiShortcuts.shUpdateTraffic,
		CUiShow.show3DBuildings,
		CUiShow.showMap,
		CUiShow.showSafetyCameras,
		CUiShow.showSatellite,
		CUiShow.showTraffic,
		CUiShow.showWeather,
		CUiShow.showWikipedia,
		CUiWeather.wDaily,
		CUiWeather.wGraph,
		CUiWeather.wToday,
		Flag.flgFinish,
		Flag.flgGreen,
		Weather.weNoReport
	};

	/**
	 * Private, so IconIDs itself is never instantiated; it only carries the nested holder classes
	 * and the ids array.
	 */
	private IconIDs() {
	}
}
