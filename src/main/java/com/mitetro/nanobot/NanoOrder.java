/*
 * Holds one queued command for a NanoFamily and applies it one member at a time. process handles
 * the member at progress, which it advances even when that member's layer does not match. It
 * returns false when the layer filter rejects the member, when all members are done, or when the
 * order value has no case. REMOVE, CHANGE and BUILD edit one block per call. SAVE, UPLOAD,
 * ROTATE90 and MESSAGE act once and then remove index 0 of the family's orders, so they must be at
 * the head of that list; CANCEL ends the family.
 */
package com.mitetro.nanobot;

import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.blueprint.NanoMemmory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class NanoOrder {

	public static final int REMOVE = 1;
	public static final int CANCEL = 7;
	public static final int CHANGE = 3;
	public static final int BUILD = 4;
	public static final int NEWLOCATION = 5;
	public static final int SAVE = 6;
    public static final int UPLOAD = 8;
    public static final int ROTATE90 = 9;
    public static final int MESSAGE = 10;
    private Integer order;
	private int progress = 0;
	/**
	 * Layer to act on; -1 makes every member match.
	 */
	private int layer;
	private NanoFamily myFamily;
	/**
	 * When set, edits land relative to the family's start location instead of its place location.
	 */
	private boolean orignalLocation = false;

	private String message = "";
	public NanoOrder(Integer setOrder, NanoFamily family, Integer setLayer){
		order = setOrder;
		myFamily = family;
		layer = setLayer;
	}

	public void setMessage(String s) {
		this.message = s;
	}
	/**
	 * Done once progress reaches the member count, so a family with no members is complete from
	 * the start.
	 */
	public boolean isCompleted(){
		if(myFamily.getMembers().size() <= progress){
			return true;
		} else {
			return false;
		}
	}
	public Location getPlace(){
		return (orignalLocation)?myFamily.getStartLocation():myFamily.getPlaceLocation();
	}
	public boolean process(){
		if(!isCompleted()){
			NanoMemmory m = myFamily.getMembers().get(progress);
			Mode mode = myFamily.getMode();
			// Progress moves before the layer test, so members on other layers are skipped but
			// still counted.
			progress++;
			if(layer == m.getLayer() || layer == -1){
				switch (order){
				case REMOVE: 
					m.changeBlock(m.getLocation(), myFamily.getChange());
					return true;
				// With a completed selection every member is changed; otherwise members that are
				// not the food type and are found by either mode check keep their block.
				case CHANGE: 
					//selection completed
					if(myFamily.getNanoSelect() != null && myFamily.getNanoSelect().isCompleted()){
						m.setByte(myFamily.getByte());
						m.changeBlock(m.getLocation(getPlace()), myFamily.getChange());
						return true;
					}
					//skip blocks that are not food and are black listed
					if(!myFamily.isFood(m.getTypeId()) && (mode.contains(2, m.getTypeId()) || 
							mode.contains(0, m.getTypeId()))){
						return true;
					}
					m.setByte(myFamily.getByte());
					m.changeBlock(m.getLocation(getPlace()), myFamily.getChange());
					return true;

				case BUILD: 
					m.changeBlock(m.getLocation(getPlace()), m.getTypeId());
					return true;
				// NEWLOCATION stays at the head of the orders until NanoBlockListener removes it
				// on a block click.
				case NEWLOCATION: return true;
				case SAVE: { File buildFile = new File(Nanobot.DIR + "build" + File.separator + 
						(myFamily.getCommand(1)) + ".dat");
				try{
					String buildDir = new File(Nanobot.DIR + "build").getCanonicalPath() + File.separator;
					// Canonical paths keep the save inside the build folder. A name such as ../x
					// resolves outside it and throws, and the failure is reported to the player
					// when one is present.
					if(!buildFile.getCanonicalPath().startsWith(buildDir)){
						throw new IOException("Invalid build name: " + myFamily.getCommand(1));
					}
					try (GZIPOutputStream out = new GZIPOutputStream(
							new FileOutputStream(buildFile))) {
						for (NanoMemmory nm : myFamily.getMembers()){
							out.write(nm.getData().getBytes());
						}
					}
					// The order is removed on both success and failure, so it leaves the queue
					// either way.
					myFamily.getOrders().remove(0);
					return true;
				}catch (Exception e){
					myFamily.getOrders().remove(0);
					if(myFamily.getPlayer() != null){
						myFamily.getPlayer().sendMessage(ChatColor.RED + "Could not save the build");
					}
					e.printStackTrace();}
				return true;
				}
				case UPLOAD : { 
					// The members are first gzipped to a per-player file in the temp folder. That
					// file is then streamed byte by byte as the POST body, and each response line
					// is sent to the player.
					File file = new File(System.getProperty("java.io.tmpdir"), myFamily.getPlayerName() + "_upload.dat" );
					try {
						GZIPOutputStream out = new GZIPOutputStream(
								new FileOutputStream(file));
						for (NanoMemmory nm : myFamily.getMembers()){
							out.write(nm.getData().getBytes());}
						out.flush();
						out.close();
						BufferedInputStream unpack = new BufferedInputStream(new FileInputStream(file));
						// The build name and player name go in the query string, URL-encoded as
						// UTF-8.
						HttpURLConnection conn = (HttpURLConnection) new URL(getURL() + "?name=" + URLEncoder.encode(String.valueOf(myFamily.getCommand(1)), "UTF-8") +
								"&user=" + URLEncoder.encode(String.valueOf(myFamily.getPlayerName()), "UTF-8")).openConnection();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						OutputStream httpOut = conn.getOutputStream();

						int b;
						while((b = unpack.read()) != -1){
							httpOut.write(b);
						}

						String line = null;
						BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						while ((line = read.readLine()) != null) {
							myFamily.getPlayer().sendMessage(line);
						}
						unpack.close();
						read.close();
						conn.disconnect();
						file.delete();
						myFamily.getOrders().remove(0);
						return true;
					} catch (Exception e) {
						myFamily.getOrders().remove(0);
						myFamily.getPlayer().sendMessage(ChatColor.RED + "Unknown upload error, Maybe it's wrong url");
						e.printStackTrace();
					}
					return true;
				}
				// The undo file is written before the members are cleared. The count uses English
				// grouping, so 12345 becomes 12,345.
				case CANCEL: {myFamily.makeUndoFile();
				Player player = myFamily.getPlayer();
				if(player != null){
					NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
					player.sendMessage("Nanobot Done! " + nf.format(myFamily.getMembers().size()) + " blocks edited");
				}
				myFamily.getPreMembers().clear();
				myFamily.getMembers().clear();
				myFamily.remove();
				return true; }
				case ROTATE90: {
					in.rotate(myFamily, 90);
					myFamily.getOrders().remove(0);
					return true;
				}
				case MESSAGE: {
					Player p = myFamily.getPlayer();
					if(p != null){
						p.sendMessage(message );
					}
					myFamily.getOrders().remove(0);
					return true;
				}
				}
			}
		}
		return false;
	}
	
	/**
	 * With no fourth command argument the configured link is used. A player's URL is accepted only
	 * when its protocol and authority match that link, so an https URL throws when the setting
	 * uses http.
	 */
	private String getURL() throws IOException{
		String link = Nanobot.settings.readString("settings.web.link");
		if(myFamily.getCommand(4) == null){
			return link;
		} else {
			// a player's url is taken only on the site of settings.web.link
			URL site = new URL(link), url = new URL(myFamily.getCommand(4));
			if(!site.getProtocol().equals(url.getProtocol()) || !site.getAuthority().equals(url.getAuthority())){
				throw new IOException("Upload url is not on " + site.getAuthority());
			}
			return myFamily.getCommand(4);
		}
	}
	public int getProcessed() {
		return progress;
	}
	public int getOrder(){
		return order;
	}

	public NanoOrder setOriginalLocation() {
		orignalLocation = true;
		return this;
	}

}
