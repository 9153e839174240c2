/*
 * Provides the full-screen game canvas and a set of static helpers. Key callbacks from the
 * platform are buffered and later replayed to the midlet by flushKeys as numbered event types. The
 * canvas draws outlined soft-key labels and two full-screen prompt screens. Packed resource files
 * are loaded one at a time into a shared buffer. A resource id carries a file number in its high
 * 16 bits and an entry index in its low 16 bits, and entries are cut out through an offset table.
 * Strings are decoded from language files through a character table that is read once.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
{
	/**
	 * Receives every replayed key event and draws the backdrop and foreground layers; it is also
	 * paused and restarted from the notify callbacks.
	 */
	private static AudioPlayer midlet;
	/**
	 * Set by setActive(false); while it is set, hideNotify does not call pauseApp a second time.
	 */
	private static boolean paused;
	/**
	 * Set by setActive(true) so that the next showNotify consumes the flag instead of calling
	 * startApp.
	 */
	private static boolean skipResume;
	/**
	 * A key code of -1 means the left soft key is unassigned; the label, icon and priority below
	 * are copied from resourceTable by setSoftKey.
	 */
	private static int leftKeyCode;
	private static String leftLabel;
	private static Image leftIcon;
	private static int leftPriority;
	private static int rightKeyCode;
	private static String rightLabel;
	private static Image rightIcon;
	private static int rightPriority;
	/**
	 * Keys are a menu id OR'd with a tag in the high byte: 0x0 for the text id, 0x1 for the label,
	 * 0x2 for the image and 0x3 for the priority level. For example, the label of id 5 is stored
	 * under 0x1000005.
	 */
	private static Hashtable resourceTable;
	private static Font font;
	private static boolean repainting;
	public static GameCanvas instance; 
	/**
	 * Holds the codes of keys currently held down, and grows by one slot whenever it is full;
	 * keyQueueSize is the index of the last used slot, with -1 meaning empty.
	 */
	private static int[] keyQueue;
	private static int keyQueueSize;
	/**
	 * The pressed, released and repeated buffers hold at most five codes each until flushKeys
	 * drains them; events beyond that are dropped, and each count is a last index with -1 meaning
	 * empty.
	 */
	private static int[] pressedKeys;
	private static int pressedCount;
	private static int[] releasedKeys;
	private static int releasedCount;
	private static int[] repeatedKeys;
	private static int repeatedCount;
	public static boolean hasPressed=false;
	public static boolean hasReleased=false;
	public static boolean hasRepeated=false;
	private static int lineHeight;
	private static Hashtable imageCache;
	private static int mode;
	private static int state;
	private static boolean enabled=true;
	private static int loadMode;
	private static String currentResource;
	/**
	 * Holds the whole file named by currentResource: the entry count is an int at byte 4, and the
	 * entry offsets are ints starting at byte 8.
	 */
	private static byte[] buffer;
	private static int languageIndex;
	private static String[] stringTable;
	private static String[] appStrings;
	/**
	 * Maps each byte of an encoded string entry to its character.
	 */
	private static char[] charset;
	private static final char[] SPECIAL_CHARS={'#','\u2212','-'};
	public static String resourcePrefix="";
	private static Renderer textProvider; 
	private static int maxSize=1000; 
	private static final int[] keyCodes={65537,65538,65539};
	/**
	 * Starts every counter at -1, which the key code treats as an empty buffer.
	 */
	public GameCanvas()
	{
		setFullScreenMode(true);
		keyQueue=new int[5];
		pressedKeys=new int[5];
		releasedKeys=new int[5];
		repeatedKeys=new int[5];
		keyQueueSize=-1;
		pressedCount=-1;
		releasedCount=-1;
		repeatedCount=-1;
	}
	protected void hideNotify() {
		try {
			if(!paused) midlet.pauseApp();
		}
		catch (Throwable t){}
	}
	private void drawSoftKeys(Graphics g)
	{
		if(GameController.moreGamesPrompt){
			return ;
		}
		final int width=getScreenWidth();
		final int height=getScreenHeight();
		g.setClip(0,0,width,height);
		final int y=height-2;
		g.setFont(font);
		if(leftKeyCode!=-1)
		{
			// The icon is anchored top-left at y minus its height, so its bottom edge sits 2
			// pixels above the screen bottom.
			if(leftIcon!=null) g.drawImage(leftIcon,2,y-leftIcon.getHeight(),Graphics.TOP|Graphics.LEFT);
			else
			{
				// outlined label: black offsets, then white on top
				final int x=3;
				final int ly=y-1;
				g.setColor(0x000000);
				g.drawString(leftLabel,x-1,ly,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString(leftLabel,x,ly-1,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString(leftLabel,x+1,ly,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString(leftLabel,x,ly+1,Graphics.BOTTOM|Graphics.LEFT);
				g.setColor(0xFFFFFF);
				g.drawString(leftLabel,x,ly,Graphics.BOTTOM|Graphics.LEFT);
			}
		}
		if(rightKeyCode!=-1)
		{
			// Subtracting the icon width makes the top-left anchor right-align the icon 2 pixels
			// from the edge.
			if(rightIcon!=null) g.drawImage(rightIcon,width-2-rightIcon.getWidth(),y-rightIcon.getHeight(),Graphics.TOP|Graphics.LEFT);
			else
			{
				final int x=width-2;
				final int ry=y-1;
				g.setColor(0x000000);
				g.drawString(rightLabel,x-1,ry,Graphics.BOTTOM|Graphics.RIGHT);
				g.drawString(rightLabel,x,ry-1,Graphics.BOTTOM|Graphics.RIGHT);
				g.drawString(rightLabel,x+1,ry,Graphics.BOTTOM|Graphics.RIGHT);
				g.drawString(rightLabel,x,ry+1,Graphics.BOTTOM|Graphics.RIGHT);
				g.setColor(0xFFFFFF);
				g.drawString(rightLabel,x,ry,Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
	}
	/**
	 * With one value, replaces the first "%U"; otherwise replaces the first "%0U", "%1U" and so on
	 * in turn. For example, "Score %0U of %1U" with {"3","5"} gives "Score 3 of 5". A null array
	 * throws, the exception is caught, and the message comes back unchanged.
	 */
	public static String substitute(String message,String[] vars) {
		try {
			if(vars.length==1){
				message=replaceFirst(message,"%U",vars[0]);
			}else{
				for(int i=0;i<vars.length;++i)
					message=replaceFirst(message,"%"+i+"U",vars[i]);
			}
		}
		catch (Exception ex){}
		return message;
	}
	/**
	 * Reads a big-endian int; masking each byte with 0xFF stops sign extension from corrupting the
	 * higher bytes.
	 */
	private static int readIntAt(final int off) {
		return ((buffer[off]&0xFF)<<24)|((buffer[off+1]&0xFF)<<16)|((buffer[off+2]&0xFF)<<8)|(buffer[off+3]&0xFF);
	}
	/**
	 * Returns the priority level registered for the id; an unregistered id fails when the null
	 * value is unboxed.
	 */
	public static int getInt(int i){
		return ((Integer)resourceTable.get(new Integer(0x3000000|i))).intValue();
	}
	public static void setActive(boolean active){
		if(active) {
			paused=false;
			skipResume=true;
			AudioPlayer.attachCanvas(instance);
		}
		else paused=true;
	}
	/**
	 * Screen size is fixed at 128x149 rather than queried from the canvas.
	 */
	public static int getScreenWidth(){
		return 128;
	}
	public static int getScreenHeight(){
		return 149;
	}
	/**
	 * First reads resource "p" as (byte index, UTF string) pairs until end of file, with the
	 * indexes starting at 1. It then lets the application properties DCHOC-1 to DCHOC-25 override
	 * those entries.
	 */
	public static void init() {
		appStrings = new String[25];
		if (!"null".equals("null")) resourcePrefix = "null";
		try {
			InputStream is = instance.getClass().getResourceAsStream(resourcePrefix + "p");
			if (is != null) {
				DataInputStream dis = new DataInputStream(is);
				byte index;
				try {
					while (true){
						index = dis.readByte();
						appStrings[index-1] = dis.readUTF();
					}
				}
				catch (EOFException eofex){
					dis.close();
				}
			}
		}
		catch (Exception ex){}
		for (int i = 1; i <= 25; ++i) {
			String s = AudioPlayer.getInstance().getAppProperty("DCHOC-" + i);
			if (s != null) appStrings[i-1] = s;
		}
		stringTable=new String[1];
		// currentString returns this slot, which holds string id 2.
		stringTable[0]=getString(2);
		resourceTable=new Hashtable();
		leftKeyCode=-1;
		rightKeyCode=-1;
		font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);

		// The line height leaves 6 pixels of spacing on top of the font height.
		lineHeight=font.getHeight()+2+2+2;
		imageCache=new Hashtable();

	}
	/**
	 * Codes -21 and -22 are treated as the left and right soft keys here and in flushKeys. During
	 * the exit prompt, the left key requests quit and the right key opens a platform request and
	 * then quits; neither is queued. During the more-games prompt, the left key dismisses the
	 * prompt, and the key is still queued below.
	 */
	protected void keyPressed(int keyCode) {

		if(GameController.exitPrompt){
			
			if(keyCode==-21){
				System.out.println("left");
				AudioPlayer.getInstance().quitRequested=true;
			}
			if(keyCode==-22){
				System.out.println("right");
				try {
					AudioPlayer.host.platformRequest("" +
							"http://go.i139.cn/gcomm1/portal/spchannel.do?url=" +
							"http://gamepie.i139.cn/wap/s.do?j=3channel");
				} catch (Exception e) {
					e.printStackTrace();
				}
				AudioPlayer.getInstance().quitRequested=true;
			}
			return;
		}
		if(GameController.moreGamesPrompt){
			
			if(keyCode==-21){
				GameController.moreGamesPrompt=false;
			}
			if(keyCode==-22){
				System.out.println("left");
				try {
					AudioPlayer.host.platformRequest("" +
							"http://go.i139.cn/gcomm1/portal/spchannel.do?url=" +
							"http://gamepie.i139.cn/wap/s.do?j=3channel");
				} catch (Exception e) {
					e.printStackTrace();
				}
				AudioPlayer.getInstance().quitRequested=true;
			}
		}
		// The held-key queue grows instead of dropping keys, so every held key can later be
		// released by keyReleased or releaseKeys.
		keyQueueSize++;
		if(keyQueueSize>=keyQueue.length)
		{
			final int[] tmp=keyQueue;
			keyQueue=new int[tmp.length+1];
			System.arraycopy(tmp,0,keyQueue,0,tmp.length);
		}
		keyQueue[keyQueueSize]=keyCode;
		if(pressedCount<4) pressedKeys[++pressedCount]=keyCode;
		hasPressed=true;
	}

	/**
	 * Deleting the store first makes the single added record id 1, which is the id readRecord
	 * reads. Null data leaves the store deleted, and every failure is silently ignored.
	 */
	public static void saveRecord(String name, byte[] data) {
		try {
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex){
		}
		if (data != null) {
			RecordStore recStore = null;
			try {
				recStore = RecordStore.openRecordStore(name, true);
				recStore.addRecord(data, 0, data.length);
			}
			catch (Exception ex){
			}
			finally {
				try { recStore.closeRecordStore(); } catch (Exception ex){ }
			}
		}
	}
	/**
	 * Soft keys never produce repeat events.
	 */
	protected void keyRepeated(int keyCode) {
		if(keyCode==-21||keyCode==-22) return;
		if(repeatedCount<4) repeatedKeys[++repeatedCount]=keyCode;
		hasRepeated=true;
	}
	/**
	 * The high 16 bits select file "r"+id and the low 16 bits select the entry; for example,
	 * 0x00020003 reads entry 3 of "r2", whose offset is at byte 20. The returned reader reads the
	 * shared buffer in place instead of copying the entry. An id of -1 gives null.
	 */
	public static ResourceReader openReader(final int resourceId) {
		ResourceReader result = null;
		if(resourceId!=-1){
			int id=resourceId>>>16;
			int idx=resourceId&0xFFFF;
			loadResource("r"+id);
			int size=buffer.length;
			int count=readIntAt(4);
			int offset=readIntAt(8+idx*4);
			int len;
			if (idx == count - 1) len = size - offset;
			else len = readIntAt(8+idx*4+4)-offset;
			result = ResourceReader.wrap(buffer,offset,len);
		}
		return result;
	}
	/**
	 * Stores four entries under the tagged keys: the text id, its resolved string, an optional
	 * image and the priority level.
	 */
	public static void registerResource(int id,int textId,Image img,int level){
		resourceTable.put(new Integer(0|id),new Integer(textId));
		resourceTable.put(new Integer(0x1000000|id),getString(textId));
		if(img!=null) resourceTable.put(new Integer(0x2000000|id),img);
		resourceTable.put(new Integer(0x3000000|id),new Integer(level));
	}
	/**
	 * Replays the buffered events to the midlet using these types: 0 for a press, 1 for a release,
	 * 2 for a repeat and 3 for a soft-key command. A soft-key press is sent as the assigned menu
	 * id, and only when that corner has an id. Each buffer is emptied once it has been replayed.
	 */
	public static void flushKeys() {
		if(hasPressed)
		{
			for(int i=0;i<=pressedCount;i++)
			{
				releaseKeys(3);
				int keyCode=pressedKeys[i];
				if(keyCode==-21)
				{
					if(leftKeyCode!=-1) midlet.handleKey(leftKeyCode,3);
				}
				else if(keyCode==-22)
				{
					if(rightKeyCode!=-1) midlet.handleKey(rightKeyCode,3);
				}
				else midlet.handleKey(keyCode,0);
			}
			hasPressed=false;
			pressedCount=-1;
		}
		if(hasReleased)
		{
			for(int i=0;i<=releasedCount;i++)
			{
				final int keyCode=releasedKeys[i];
				int jump=0;
				// jump counts the matches seen so far, and each slot is refilled from jump places
				// ahead; afterwards the queue size shrinks by that count.
				for(int j=0;j<=keyQueueSize;j++)
				{
					if(keyQueue[j]==keyCode) jump++;
					if(j+jump<=keyQueueSize) keyQueue[j]=keyQueue[j+jump];
				}
				keyQueueSize-=jump;
				if(keyCode!=-21&&keyCode!=-22)
				{
					midlet.handleKey(keyCode,1);
				}
			}
			hasReleased=false;
			releasedCount=-1;
		}	
		if(hasRepeated)
		{
			for(int i=0;i<=repeatedCount;i++)
			{
				int keyCode=repeatedKeys[i];				
				midlet.handleKey(keyCode,2);
			}
			hasRepeated=false;
			repeatedCount=-1;
		}
	}
	public static int getLineHeight(){
		return lineHeight;
	}
	/**
	 * Updates the stored label and also the visible label of whichever corner currently shows this
	 * id.
	 */
	public static void setLabel(int menuStrId,String label){
		resourceTable.put(new Integer(0x1000000|menuStrId),label);
		if(leftKeyCode==menuStrId) leftLabel=label;
		if(rightKeyCode==menuStrId) rightLabel=label;
	}
	public static void setMode(int mode) {
		GameCanvas.mode = mode;
		if (mode == 0) {
		}
	}
	/**
	 * Creates the single canvas on the first call; later calls only replace the midlet.
	 */
	public static void setMidlet(AudioPlayer theMidlet) {
		if (instance == null) instance = new GameCanvas();
		midlet = theMidlet;
	}
	/**
	 * Corner 1 forces the left slot, and corners other than 0 and 1 force the right slot. For
	 * corner 0, the new id's priority is compared with the current occupants. If an occupant is
	 * displaced, both slots are cleared and the displaced id is placed again on the side the new
	 * id does not take, so the other previous occupant is dropped. The priority must already be
	 * registered, or unboxing fails.
	 */
	public static void setSoftKey(int menuStrId,int corner){
		final String str=(String)resourceTable.get(new Integer(0x1000000|menuStrId));
		final Image img=(Image)resourceTable.get(new Integer(0x2000000|menuStrId));
		final int pri=((Integer)resourceTable.get(new Integer(0x3000000|menuStrId))).intValue();
		boolean useSecondary=true;
		int prev=-1;
		if(corner==0)
		{
			if(pri==0||pri==1)
			{
				if(leftKeyCode!=-1)
				{
					if(pri<leftPriority) prev=leftKeyCode;
					else useSecondary=false;
				}
			}
			else
			{
				if(rightKeyCode==-1) useSecondary=false;
				else if(pri>rightPriority)
				{
					prev=rightKeyCode;
					useSecondary=false;
				}
			}
			useSecondary=!useSecondary;
			if(prev!=-1)
			{
				clearSoftKeys();
				if(useSecondary) setSoftKey(prev,3);
				else setSoftKey(prev,1);
			}
		}
		else if(corner!=1) useSecondary=false;
		if(useSecondary)
		{
			leftKeyCode=menuStrId;
			leftIcon=img;
			leftLabel=str;
			leftPriority=pri;
		}
		else
		{
			rightKeyCode=menuStrId;
			rightIcon=img;
			rightLabel=str;
			rightPriority=pri;
		}
	}
	/**
	 * Only the first occurrence is replaced; if the pattern is absent, the message is returned as
	 * is.
	 */
	private static String replaceFirst(String message,String a,String b) {
		final int n=message.indexOf(a);
		return n>=0?(new StringBuffer()).append(message.substring(0,n)).append(b).append(message.substring(n+a.length())).toString():message;
	}
	public static String currentString() {
		return stringTable[languageIndex];
	}
	/**
	 * Mode 0 sends a release event for every held key and empties the held queue; any other mode
	 * does nothing.
	 */
	public static void releaseKeys(final int mode) {
		if(mode==0)
		{
			for(int i=0;i<=keyQueueSize;i++)
				midlet.handleKey(keyQueue[i],1);
			keyQueueSize=-1;
		}
	}
	/**
	 * Returns a fresh copy of the entry, so callers may keep it after the shared buffer is
	 * replaced.
	 */
	public static byte[] getBytes(final int resourceId) {
		byte[] result=null;
		if(resourceId!=-1)
		{
			final int id=resourceId>>>16;
			final int idx=resourceId&0xFFFF;
			loadResource("r"+id);
			result=readEntry(idx);
		}
		return result;
	}
	/**
	 * Decodes the entry's bytes as an image; an id of -1 gives null.
	 */
	public static Image getImage(int id){
		Image result=null;
		if(id!=-1){
			if(result==null) {
				byte[] data=getBytes(id);
				result=Image.createImage(data, 0, data.length);
			}
		}
		return result;
	}
	/**
	 * onChanged runs only for non-zero states.
	 */
	public static void setState(final int state) {
		GameCanvas.state = state;
		if(state!=0) onChanged();
	}
	public static void clearSoftKeys(){
		leftKeyCode=-1;
		leftIcon=null;
		leftLabel=null;
		rightKeyCode=-1;
		rightIcon=null;
		rightLabel=null;
	}
	/**
	 * Numbers start at 1, matching the indexes read by init.
	 */
	public static String getAppString(final int num) {
		return appStrings[num-1];
	}
	public static DataInputStream getStream(final int resourceId) {
		if(resourceId!=-1) return new DataInputStream(new ByteArrayInputStream(getBytes(resourceId)));
		else return null;
	}
	/**
	 * Reads record 1 as written by saveRecord, and returns null if the store is missing or
	 * unreadable; closing a store that never opened throws, and that exception is caught.
	 */
	public static byte[] readRecord(final String name) {
		byte[] result=null;
		RecordStore recStore=null;
		try
		{
			recStore=RecordStore.openRecordStore(name,false);
			result=recStore.getRecord(1);
		}
		catch(Exception e){}
		finally
		{
			try{recStore.closeRecordStore();}catch(Exception e){}
		}
		return result;
	}
	/**
	 * The flag is true only during the synchronous serviceRepaints, so paint draws the game layers
	 * only for repaints requested here.
	 */
	public static void repaintNow(){
		repainting=true;
		instance.repaint();
		instance.serviceRepaints();
		repainting=false;
	}
	public static void idle()
	{
		final boolean active = enabled;
		if (active){
		}
	}
	/**
	 * Writes the data as the store's only record, in the same way as the two-argument form.
	 */
	public static void saveRecord(final String name,final byte[] data,final int chunkLen) {
		try {
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex){
		}
		if (data != null) {
			RecordStore recStore = null;
			try {
				recStore = RecordStore.openRecordStore(name, true);
				recStore.addRecord(data, 0, data.length);
			}
			catch (Exception ex){
			}
			finally {
				try { recStore.closeRecordStore(); } catch (Exception ex){ }
			}
		}
	}

	/**
	 * The last loaded file stays cached, so asking for the same name again costs nothing. The
	 * header's first int is the total file length including those 4 bytes. The buffer is then
	 * reallocated at that size and filled from byte 4, looping because a read may return fewer
	 * bytes than asked. On failure, both currentResource and buffer are left null.
	 */
	public static boolean loadResource(final String name) {
		boolean result = false;
		if (name.equals(currentResource)) result = true;
		else {
			currentResource = null;
			buffer = null;
			try {
				switch (loadMode){
				case 0:
					// first 4 bytes hold the total file length
					buffer = new byte[4];
					final InputStream is = instance.getClass().getResourceAsStream(resourcePrefix + name);
					if (is != null) {
						is.read(buffer, 0, 4);
						final int len = readIntAt(0);
						int bytesRead = 4;
						buffer = new byte[len];
						while (bytesRead < len) bytesRead += is.read(buffer, bytesRead, len - bytesRead);
						is.close();
						currentResource = name;
						result = true;
					}
					break;
				}
			}
			catch (Exception ex){}
		}
		return result;
	}
	public static int getState() {
		return state;
	}
	/**
	 * Five ids return built-in texts, -1 returns null and -2 returns an empty string. Any other id
	 * names file "l<language>_<high 16 bits>" and an entry given by the low 16 bits; with language
	 * 0, id 0x00010005 reads entry 5 of "l0_1". Any error yields null.
	 */
	public static String getString(final int stringId) {
		
		if(stringId==201){
			return "你可以按标明的软键来暂停游戏.此游戏无声音";
		}
		if(stringId==22){
			
			return "游戏名称\\n功夫企鹅-冰原大作战 \\n发行商\\n示例发行公司\\n提供商\\n示例开发公司\\n客服电话\\n000-00000000\\n客服信箱\\nhelp@support.example\\n公司网站\\nwww.publisher.example";
		}
		if(stringId==27){
			
			return " ";
		}
		if(stringId==60){
			
			return "载入中...";
		}
		if(stringId==30){
			return "更多游戏";
		}
		String result=null;
		if(stringId==-1) return null;
		else if(stringId==-2) return "";
		if(result==null)
		{
			try
			{
				if(charset==null){
					// entry 0 of the language file holds the character table
					int resInd=0;
					int str=0;
					loadResource("l"+languageIndex+"_"+resInd);
					byte[] temp=readEntry(str);
					final DataInputStream dis=new DataInputStream(new ByteArrayInputStream(temp));
					// The two leading bytes of the table entry are skipped before the UTF string
					// of characters.
					dis.readByte();
					dis.readByte();
					final String specialText=dis.readUTF();
					dis.close();
					charset=specialText.toCharArray();
				}
				{
					int  resInd=stringId>>>16;
					int  str=stringId&0xFFFF;
					loadResource("l"+languageIndex+"_"+resInd);
					byte[] temp=readEntry(str);
					StringBuffer sb=new StringBuffer(temp.length);
					// Masking with 0xFF lets byte values 128 to 255 index the upper half of the
					// table.
					for(int i=0;i<temp.length;i++) sb.append(charset[temp[i]&0xFF]);
					result=sb.toString();
				}
			}
			catch(Exception e){}
		}
		return result;
	}

	/**
	 * The entry length is the gap to the next offset, and the last entry runs to the end of the
	 * buffer. For example, with 3 entries, entry 1's length is the offset at byte 16 minus the
	 * offset at byte 12.
	 */
	private static byte[] readEntry(final int idx){
		final int size=buffer.length;
		final int count=readIntAt(4);
		final int offset=readIntAt(8+idx*4);
		int len;
		if (idx == count - 1) len = size - offset;
		else len = readIntAt(8+idx*4+4)-offset;
		final byte[] res = new byte[len];
		System.arraycopy(buffer,offset,res,0,len);
		return res;
	}
	public static void onChanged(){
	}
	/**
	 * Digits, '*' and '#' pass through unchanged. Other keys are mapped through their game action
	 * to the keypad digit with the same direction (UP to 2, DOWN to 8, FIRE to 5, LEFT to 4, RIGHT
	 * to 6). Anything unmapped gives 0, and the code -11111 skips the action lookup.
	 */
	public static int mapKeyCode(int keyCode){
		if ((keyCode>=0x30&&keyCode<=0x39)||keyCode=='*' ||keyCode=='#') return keyCode;
		int result=0,action=0;
		try{
			if(keyCode!=-11111) action=instance.getGameAction(keyCode);
		}
		catch(Exception e){}
		if(action!=0) {
			if(action==UP) result=KEY_NUM2;
			else if(action==DOWN) result=KEY_NUM8;
			else if(action==FIRE) result=KEY_NUM5;
			else if(action==LEFT) result=KEY_NUM4;
			else if(action==RIGHT) result=KEY_NUM6;
		}
		return result;
	}

	/**
	 * Removes the key from the held queue at once, then buffers the release for flushKeys, keeping
	 * at most five releases.
	 */
	protected void keyReleased(int keyCode)
	{
		int jump=0;
		for(int i=0;i<=keyQueueSize;i++)
		{
			if(keyQueue[i]==keyCode) jump++;
			if(i+jump<=keyQueueSize) keyQueue[i]=keyQueue[i+jump];
		}
		keyQueueSize-=jump;
		if(releasedCount<4) releasedKeys[++releasedCount]=keyCode;
		hasReleased=true;
	}
	protected void showNotify() {
		try {
			if(skipResume) skipResume=false;
			else midlet.startApp();
		}
		catch (Throwable t){}
	}
	/**
	 * The two prompts take precedence over everything else, and screen state 4 draws nothing.
	 * Otherwise the game is drawn only inside repaintNow. The logo is loaded from "/last.png" once
	 * and then reused.
	 */
	public void paint(Graphics g) {
		if(GameController.moreGamesPrompt){
			
			if(GameController.logoImage==null){
				try {
					GameController.logoImage = Image.createImage("/last.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			g.setColor(0);
			g.fillRect(0,0,getScreenWidth(),getScreenHeight());
			g.drawImage(GameController.logoImage,(getScreenWidth()-GameController.logoImage.getWidth())/2 , (getScreenHeight()-GameController.logoImage.getHeight())/2,0);
			g.setColor(0xFFFFFF);
			g.drawString("你确定访问",getScreenWidth()/2 ,getScreenHeight()/2-30,Graphics.HCENTER|Graphics.TOP);
			g.drawString("游戏频道", getScreenWidth()/2 ,getScreenHeight()/2-10,Graphics.HCENTER|Graphics.TOP);
			g.drawString("并退出游戏吗？", getScreenWidth()/2 ,getScreenHeight()/2+10,Graphics.HCENTER|Graphics.TOP);
			// The prompt's key labels sit in the bottom corners, matching the -21 and -22 handling
			// in keyPressed.
			g.drawString("返回", 0
					,getScreenHeight(),Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("确定",getScreenWidth() 
					,getScreenHeight(),Graphics.RIGHT|Graphics.BOTTOM);
			return;
		}
		if(GameController.screenState==4){
			return ;
		}
		if(GameController.exitPrompt){
			
			if(GameController.logoImage==null){
				try {
					GameController.logoImage = Image.createImage("/last.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			g.setColor(0);
			g.fillRect(0,0,getScreenWidth(),getScreenHeight());
			g.drawImage(GameController.logoImage,(getScreenWidth()-GameController.logoImage.getWidth())/2 , (getScreenHeight()-GameController.logoImage.getHeight())/2,0);
			g.setColor(0xFFFFFF);
			g.drawString("更多精彩游戏",getScreenWidth()/2 ,getScreenHeight()/2-30,Graphics.HCENTER|Graphics.TOP);
			g.drawString("尽在游戏频道", getScreenWidth()/2 ,getScreenHeight()/2-10,Graphics.HCENTER|Graphics.TOP);
			g.drawString("wap.channel.example", getScreenWidth()/2 ,getScreenHeight()/2+10,Graphics.HCENTER|Graphics.TOP);
			g.drawString("退出", 0,getScreenHeight(),Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("确定",getScreenWidth() ,getScreenHeight(),Graphics.RIGHT|Graphics.BOTTOM);
			return;
		}
		if(repainting)
		{
			midlet.drawBackdrop(g);
			drawSoftKeys(g);
			midlet.drawForeground(g);
		}
	}
	/**
	 * Creates the default provider on first use and returns the same one afterwards.
	 */
	public static Renderer getTextProvider() {
		if (textProvider == null) textProvider = new DefaultTextProvider();
		return textProvider;
	}
}
