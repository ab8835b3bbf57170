/*
 * Holds one entry of the extras list: its display name and info text, type index, sizes, preview
 * and content flags, icon ids, shop id, a raw state byte, and links to its license and its store
 * item. Every member is a plain field with a getter and setter, except getExtrasType, which maps
 * the stored int type onto the enum. ContentStoreItem extends this class, and this class can also
 * point to a ContentStoreItem through storeItem.
 */
package com.zenrelor.maps5.licenses;

public class ExtrasItem {
	private String m_sName;
	private String m_sInfo;
	private int m_nType;
	private int m_nAvailableSize;
	private boolean m_bHasLicense;
	private boolean m_bIsAudioPreviewAvailable;
	private boolean m_bIsImagePreviewAvailable;
	private boolean m_bIsContentAvailable;

	private int statusIconId;
	private int catalogIconId;

    private boolean isService;

    private long shopId;

	private byte itemState;

	private int m_nTotalSize;

	/**
	 * The store item linked to this entry; it stays null until setStoreItem is called.
	 */
	private ContentStoreItem storeItem;

	/**
	 * Starts as an empty ExtrasLicense, so getLicense returns a non-null object until setLicense
	 * replaces it; setLicense(null) removes that guarantee.
	 */
	private ExtrasLicense m_oLicense = new ExtrasLicense();

	public String getInfo() {
		return m_sInfo;
	}

	public void setInfo(String m_sInfo) {
		this.m_sInfo = m_sInfo;
	}

	public ExtrasLicense getLicense() {
		return m_oLicense;
	}

	public void setLicense(ExtrasLicense m_oLicense) {
		this.m_oLicense = m_oLicense;
	}

	public String getName() {
		return m_sName;
	}

	public void setName(String m_sName) {
		this.m_sName = m_sName;
	}

	public int getAvailableSize() {
		return m_nAvailableSize;
	}

	public void setAvailableSize(int m_nSize) {
		this.m_nAvailableSize = m_nSize;
	}

	public int getType() {
		return m_nType;
	}

	/**
	 * Uses the stored int as an ordinal of TExtrasType, so setType must receive a value from 0 to
	 * values().length - 1. Any other value makes this call throw ArrayIndexOutOfBoundsException,
	 * while getType still returns the raw number.
	 */
	public LicensesHelper.TExtrasType getExtrasType() {
		return LicensesHelper.TExtrasType.values()[m_nType];
	}

	public void setType(int m_nType) {
		this.m_nType = m_nType;
	}

	public boolean hasLicense() {
		return this.m_bHasLicense;
	}

	public void setHasLicense(boolean m_bHasLicense) {
		this.m_bHasLicense = m_bHasLicense;
	}

	public boolean isAudioPreviewAvailable() {
		return m_bIsAudioPreviewAvailable;
	}

	public void setIsAudioPreviewAvailable(boolean m_bIsAudioPreviewAvailable) {
		this.m_bIsAudioPreviewAvailable = m_bIsAudioPreviewAvailable;
	}

	public boolean isContentAvailable() {
		return m_bIsContentAvailable;
	}

	public void setIsContentAvailable(boolean m_bIsContentAvailable) {
		this.m_bIsContentAvailable = m_bIsContentAvailable;
	}

	public boolean isImagePreviewAvailable() {
		return m_bIsImagePreviewAvailable;
	}

	public void setIsImagePreviewAvailable(boolean m_bIsImagePreviewAvailable) {
		this.m_bIsImagePreviewAvailable = m_bIsImagePreviewAvailable;
	}

	/**
	 * @return the statusIconId
	 */
	public int getStatusIconId() {
		return statusIconId;
	}

	/**
	 * @param statusIconId the statusIconId to set
	 */
	public void setStatusIconId(int statusIconId) {
		this.statusIconId = statusIconId;
	}

	/**
	 * @return the catalogIconId
	 */
	public int getCatalogIconId() {
		return catalogIconId;
	}

	/**
	 * @param catalogIconId the catalogIconId to set
	 */
	public void setCatalogIconId(int catalogIconId) {
		this.catalogIconId = catalogIconId;
	}

	public byte getItemState() {
		return itemState;
	}

	public void setItemState(byte itemState) {
		this.itemState = itemState;
	}

	/**
	 * @param size
	 */
	public void setTotalSize(int size) {
		// This value is stored apart from m_nAvailableSize; neither setter changes the other.
		m_nTotalSize = size;

	}

	public int getTotalSize() {
		return m_nTotalSize;
	}

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public boolean isService() {
        return isService;
    }

    public void setService(boolean service) {
        this.isService = service;
    }

	public ContentStoreItem getStoreItem() {
		return storeItem;
	}

	public void setStoreItem(ContentStoreItem storeItem) {
		this.storeItem = storeItem;
	}
}
