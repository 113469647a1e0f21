package com.zenvoto.app.hindijokes;

/**
 * One joke: its title, shown in the collapsed row, and its content, shown when expanded.
 */
public class Item {
	private String title;
	private String content;
	
	public Item(String title, String content) {
		this.title = title;
		this.content = content;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
}
