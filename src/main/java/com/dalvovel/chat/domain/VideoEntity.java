/*
 * Plain data holder for a video's ID, duration, size, file path and title.
 */
package com.dalvovel.chat.domain;

public class VideoEntity {
	public int ID;
	public int duration;
	public int size;
	public String filePath;
	public String title;
}
