/*
 * Describes one app version record that the deepos ORM maps to the app_version table and the
 * deepos JSON layer maps to an app_version entity, each field through its Column and JsonProperty
 * names. All fields are public except the key. A version can hold a list of Channel entries, which
 * have their own table and entity names.
 */
package com.galnovex.ma.platform.model;

import java.util.List;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@Table(name="app_version")
@JsonEntity(name="app_version")
public class AppVersion {
	
	/**
	 * Primary key in column _id; it is private and has no JsonProperty annotation, unlike every
	 * other field here.
	 */
	@Id
	@Column(name="_id")
	private int _id;
	
	@Column(name="corp_id")
	@JsonProperty(name="corp_id")
	public String corpId;
	
	@Column(name="sys_plat")
	@JsonProperty(name="sys_plat")
	public String sysPlat;
	
	@Column(name="app_key")
	@JsonProperty(name="app_key")
	public String appKey;
	
	/**
	 * The field is named versionName, but its column and JSON key are both version.
	 */
	@Column(name="version")
	@JsonProperty(name="version")
	public String versionName;
	
	@Column(name="version_code")
	@JsonProperty(name="version_code")
	public String versionCode;
	
	@Column(name="size")
	@JsonProperty(name="size")
	public String size;
	
	@Column(name="content")
	@JsonProperty(name="content")
	public String content;
	
	@Column(name="show_info")
	@JsonProperty(name="show_info")
	public String showInfo;
	
	@Column(name="url")
	@JsonProperty(name="url")
	public String url;
	
	@Column(name="time")
	@JsonProperty(name="time")
	public String time;
	
	/**
	 * Starts as false for every new instance until a stored or parsed value sets it.
	 */
	@Column(name="is_force")
	@JsonProperty(name="is_force")
	public boolean isForce = false;
	
	@Column(name="channels")
	@JsonProperty(name="channels")
	public List<Channel> channels;
	
	
	/**
	 * Non-static inner class, so each Channel instance belongs to an enclosing AppVersion; it is
	 * mapped to the channel table and entity rather than app_version.
	 */
	@Table(name="channel")
	@JsonEntity(name="channel")
	class Channel{
		
		@Column(name="channel_key")
		@JsonProperty(name="channel_key")
		public String channelKey;
		
		@Column(name="channel_name")
		@JsonProperty(name="channel_name")
		public String channelName;
		
		@Column(name="channel_url")
		@JsonProperty(name="channel_url")
		public String channelUrl;
		
		@Column(name="destination")
		@JsonProperty(name="destination")
		public String destination;
		
		@Column(name="show_no")
		@JsonProperty(name="show_no")
		public String showNo;
		
		
	}
	
	public AppVersion() {
		super();
	}
	
	public AppVersion(String versionName, String url, String showInfo, String content) {
		super();
	}
}
