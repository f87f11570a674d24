/*
 * Holds the identifying fields sent with APM reports in an immutable object built through a fluent
 * Builder. Each Builder setter assigns one field and returns the same Builder so calls chain, and
 * build() copies all eight fields into a new instance. Because the fields are Strings, later
 * setter calls on a reused Builder do not change objects already built. Getter names are short
 * forms of what they return, for example getU returns devicesId and getV returns appVersion.
 */
package com.norlelor.apm2.report;

public class ApmReportParams {
	private final String platform;
	private final String productCode;
	private final String productSubCode;
	private final String appId;
	private final String appVersion;
	private final String mkey;
	private final String devicesId;
	private final String patchVersion;
	
	/**
	 * Private, so instances come only from Builder.build().
	 */
	private ApmReportParams(final Builder builder) {
		platform = builder.platform;
		productCode = builder.productCode;
		productSubCode = builder.productSubCode;
		appId = builder.appId;
		appVersion = builder.appVersion;
		devicesId = builder.devicesId;
		mkey = builder.mkey;
		patchVersion = builder.patchVersion;
	}
	
	public String getPf() {
		return platform;
	}
	
	public String getP() {
		return productCode;
	}
	
	public String getP1() {
		return productSubCode;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public String getV() {
		return appVersion;
	}
	
	public String getU() {
		return devicesId;
	}
	
	public String getMkey() {
		return mkey;
	}
	
	public String getPatchVersion() {
		return patchVersion;
	}

	public static class Builder {
		private String platform;
		private String productCode;
		private String productSubCode;
		private String appId;
		private String appVersion;
		private String mkey;
		private String devicesId;
		private String patchVersion;
		
		/**
		 * Every field starts as an empty string, so build() yields a null field only if a setter
		 * was given null explicitly.
		 */
		public Builder() {
			platform = "";
			productCode = "";
			productSubCode = "";
			appId = "";
			appVersion = "";
			devicesId = "";
			mkey = "";
			patchVersion = "";
		}
		
		public Builder setPf(final String platform) {
			this.platform = platform;
			return this;
		}
		
		public Builder setP(final String productCode) {
			this.productCode = productCode;
			return this;
		}
		
		public Builder setP1(final String productSubCode) {
			this.productSubCode = productSubCode;
			return this;
		}
		
		public Builder setAppId(final String appId) {
			this.appId = appId;
			return this;
		}
		
		public Builder setV(final String appVersion) {
			this.appVersion = appVersion;
			return this;
		}
		
		public Builder setU(final String devicesId) {
			this.devicesId = devicesId;
			return this;
		}
		
		public Builder setMkey(final String mkey) {
			this.mkey = mkey;
			return this;
		}
		
		public Builder setPatchVersion(final String patchVersion) {
			this.patchVersion = patchVersion;
			return this;
		}
		
		public ApmReportParams build() {
			return new ApmReportParams(this);
		}
	}
}
