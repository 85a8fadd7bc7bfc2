/**
 * Global game state held in static fields; arrays without an initializer stay null until assigned.
 */
public final class GameData 
{
    public static int[] markers; 
    public static boolean[] visited = new boolean[16]; 
    public static byte[] roomStates = new byte[16]; 
    public static boolean[] eventFlags; 
    public static short[] roomX; 
    public static byte[] roomFlags; 
 	public static short[] roomY; 
    public static short[] tileX; 
    public static byte[] TILE_WIDTHS;
    public static byte[] TILE_HEIGHTS;
    public static byte[] tileTypes;
    public static int[] spriteIndexes; 
    public static int[] spriteX; 
 	public static int[] spriteY; 
    public static int[] spriteFrames; 
    /**
     * final fixes only the array reference, so its four entries can still change.
     */
    public static final int[] colorPalette = new int[4]; 
    public static boolean[] triggers; 
    public static byte[] inventoryCounts = new byte[3]; 
    public static byte[] tempCounts = new byte[3];
	public static int mainCounter; 
    public static byte[] tempLevels = new byte[3]; 
    public static short[] ENEMY_HIT_OFFSETS; 
    public static short[] enemyY; 
    public static byte[] enemyStates; 
    public static short[] cooldowns = new short[3]; 
    public static short[] npcX; 
    public static short[] npcY; 
    public static short playerX; 
 	public static short playerY; 
    public static short cameraX; 
    public static short cameraY; 
    public static byte playerDir; 
    public static byte playerState; 
    public static byte playerFrame; 
    public static byte playerHealth; 

    /**
     * itemTypes, itemParams, itemNames and itemDescriptions are parallel tables of 61 entries
     * indexed by item id, so an edit to one must be matched in all four.
     */
    public static byte[] itemTypes = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 13, 12, 10, 4, 8, 8, 14, 13, 5, 13, 17, 18, 19, 11, 9, 15, 6, 16, 13, 13, 20, 21, 13, 22, 23, 13, 24, 13, 7, 13, 3, 25, 1, 13, 13, 13, 13, 26, 3, 27, 27, 27, 27, 27};
    /**
     * Every Herbal Kit has type 13 and param 3. Keys numbered 1xx, 2xx and 3xx carry types 1, 2
     * and 3.
     */
    public static final short[] itemParams = new short[]{10, 9, 6, 7, 3, 1, 12, 21, 16, 15, 28, 30, 34, 36, 38, 50, 52, 3, -1, -1, -1, -1, -1, -1, 3, 15000, 3, -1, -1, -1, -1, -1, -1, 20001, -1, 3, 3, -1, -1, 3, -1, -1, 3, -1, 3, 15000, 3, 62, -1, 20, 3, 3, 3, 3, -1, 64, -1, -1, -1, -1, -1};
    /**
     * Several names repeat, so only the item id identifies an entry.
     */
    public static final String[] itemNames = new String[]{"Key 102", "Key 104", "Key 105", "Key 103", "Key 106", "Key 107", "Key 108", "Key 113", "Key 110", "Key 109", "Key 203", "Key 204", "Key 205", "Key 206", "Key 208", "Key 213", "Key 214", "Herbal Kit", "Vault Book", "Map", "Log Book", "Golden cup", "Golden cup", "Flying Rings", "Herbal Kit", "Flying Rings", "Herbal Kit", "Yellow Book", "Black Book", "Blue Book", "Knife", "A Note", "Clock", "Swing Force", "Puppet", "Herbal Kit", "Herbal Kit", "Wire", "Newspaper", "Herbal Kit", "Shield", "Rope", "Herbal Kit", "A Page of Log Book", "Herbal Kit", "Death Trap", "Herbal Kit", "Key 304", "A Page of Log Book", "Key 111", "Herbal Kit", "Herbal Kit", "Herbal Kit", "Herbal Kit", "Letter to Daniel", "Key 306", "PUZZLE 1", "PUZZLE 2", "PUZZLE 3", "PUZZLE 4", "PUZZLE 5"};
    public static final String[] itemDescriptions = new String[]{"Key of 102", "Key of 104", "Key of 105", "Key of 103", "Key of 106", "Key of 107", "Key of 108", "Key of 113", "Key of 110", "Key of 109", "Key of 203", "Key of 204", "Key of 205", "Key of 206", "Key of 208", "Key of 213", "Key of 214", "A kit to retrieve energy to full level.", "Save your current status.", "A floor plan of the current floor.", "A torn navigation log book. New pages can be added in the book.", "A golden cup with holy tattoos.", "A golden cup with holy tattoos.", "Flying Rings", "A kit to retrieve energy to full level.", "Flying Rings", "A kit to retrieve energy to full level.", "A book with yellow cover. A novel about Shipwreck.", "A book with black cover. A novel about Black Death.", "A book with blue cover. A novel about sorrow in Christmas.", "Knife", "\"408-562\"", "A 17th century vintage clock. It works well.", "Swing Force", "A puppet with rage on its face.", "A kit to retrieve energy to full level.", "A kit to retrieve energy to full level.", "A tool to pry and fix.", "A news clip about the Christmas shipwreck in 1895.", "A kit to retrieve energy to full level.", "The courageous warrior{s shield against evil.", "A tool to bind and hang.", "A kit to retrieve energy to full level.", "A torn navigation log book. New pages can be added in the book.", "A kit to retrieve energy to full level.", "Death Trap", "A kit to retrieve energy to full level.", "Key of 304", "A torn navigation log book. New pages can be added in the book.", "Key of 111", "A kit to retrieve energy to full level.", "A kit to retrieve energy to full level.", "A kit to retrieve energy to full level.", "A kit to retrieve energy to full level.", "A letter to Daniel sealed with a kiss.", "Key of 306", "", "", "", "", ""};
    
    public static final String[] hints = new String[]{"Place two holy items above the stove.", "Anna, \" There should be a book here...\""};
    
	/**
	 * Clears mainCounter and the three 3-entry counters; cooldowns and all other arrays keep their
	 * values.
	 */
	public static void resetTempArrays() 
    {
        //Reset mainCounter
        mainCounter = 0; 
        
        //Reset inventoryCounts
        for(int i = 0; i < inventoryCounts.length; ++i) 
        {
            inventoryCounts[i] = 0;
        }
		
        //Reset tempCounts
        for(int i = 0; i < tempCounts.length; ++i) 
        {
            tempCounts[i] = 0;
        }
        
        //Reset tempLevels
        for(int i = 0; i < tempLevels.length; ++i) 
        {
            tempLevels[i] = 0;
        }
    }
}
