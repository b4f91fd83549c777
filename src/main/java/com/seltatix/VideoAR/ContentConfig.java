/*
 * Mutable holder for application settings that other components read, such as the server name and
 * API path, the dataset name, cloud credentials and the key used to decrypt trackable metadata.
 * Each field keeps its Java default (false, 0 or null) until its setter is called, and no getter
 * checks for unset values.
 */
package com.seltatix.VideoAR;

public class ContentConfig {

	private boolean productionVersion;
	private int platformVersion;
	private String applicationName;
	private String clientName;
	/**
	 * The cloud access and secret keys are stored as plain strings and returned exactly as given.
	 */
	private String cloudAccessKey;
	private String cloudSecretKey;
	private int videoViewId;
	private boolean displayNetMessages;
	private String serverName;
	private String netApiPath;
	private String datasetName;
	
	/**
	 * CloudTrackableProvider passes this to CryptoService.decryptToString when it registers
	 * trackable metadata, so a value left unset reaches that call unchanged.
	 */
	private String metadataCryptoKey;
	
	public boolean isProductionVersion() {
		return productionVersion;
	}
	public void setProductionVersion(boolean productionVersion) {
		this.productionVersion = productionVersion;
	}
	public int getPlatformVersion() {
		return platformVersion;
	}
	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public void setPlatformVersion(int platformVersion) {
		this.platformVersion = platformVersion;
	}
	public String getCloudAccessKey() {
		return cloudAccessKey;
	}
	public void setCloudAccessKey(String cloudAccessKey) {
		this.cloudAccessKey = cloudAccessKey;
	}
	public String getCloudSecretKey() {
		return cloudSecretKey;
	}
	public void setCloudSecretKey(String cloudSecretKey) {
		this.cloudSecretKey = cloudSecretKey;
	}
	public int getVideoViewId() {
		return videoViewId;
	}
	public void setVideoViewId(int videoViewId) {
		this.videoViewId = videoViewId;
	}
	public boolean isDisplayNetMessages() {
		return displayNetMessages;
	}
	public void setDisplayNetMessages(boolean displayNetMessages) {
		this.displayNetMessages = displayNetMessages;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getNetApiPath() {
		return netApiPath;
	}
	public void setNetApiPath(String netApiPath) {
		this.netApiPath = netApiPath;
	}
	public String getDatasetName() {
		return datasetName;
	}
	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}
	public String getMetadataCryptoKey() {
		return metadataCryptoKey;
	}
	public void setMetadataCryptoKey(String metadataCryptoKey) {
		this.metadataCryptoKey = metadataCryptoKey;
	}
}
