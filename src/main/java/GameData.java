/**
 * Global game state held in static fields; arrays without an initializer stay null until assigned.
 */
public final class GameData 
{
    public static int[] markers; 
    public static boolean[] puzzleSolved = new boolean[16]; 
    public static byte[] puzzleCounter = new byte[16]; 
    public static boolean[] doorOpen; 
    public static short[] doorX; 
    public static byte[] doorRoom; 
 	public static short[] doorY; 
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
    public static short[] enemyX; 
    public static short[] enemyY; 
    public static byte[] enemyStates; 
    public static short[] cooldowns = new short[3]; 
    public static short[] enemySpawnX; 
    public static short[] enemySpawnY; 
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
     * The door tables are indexed by door id. A door is one side of a doorway: doorPair gives
     * the other side, doorRoom the floor's room it stands in, and doorX, doorY where the player
     * arrives through it. doorOpen tells whether it is open.
     */
    public static final int[] doorPair = {
        10, 11, 9, 8, 6, 7, 4, 5, 3, 2, 0, 1, 13, 12, 15, 14, 17, 16, 19, 18,
        22, 23, 20, 21, 25, 24, 27, 26, 29, 28, 32, 33, 30, 31, 35, 34, 37, 36, 39, 38,
        41, 40, 43, 42, 45, 44, 47, 46, 49, 48, 51, 50, 53, 52, 55, 54, 57, 56, 59, 58,
        61, 60, 65, 66, 67, 62, 63, 64
    };
    
    /**
     * Floors: floorRoomStart is the floor's first room among all rooms, roomCounts its number of
     * rooms, floorEnemyStart its first enemy among all enemies (one entry more than floors) and
     * floorEnemyCount its number of enemies.
     */
    public static final int[] floorRoomStart = {0, 13, 28};
    public static final int[] roomCounts = {13, 15, 6};
    public static final int[] floorEnemyStart = {0, 3, 7, 12};
    public static final int[] floorEnemyCount = {3, 4, 5};
    
    /**
     * By room among all rooms: its place on the floor plan (roomMapX in room pixels, shown 1:20),
     * and in roomVisitTick the tick it was last visited, 0 while it never was.
     */
    public static final int[] roomMapX = {
        400, 200, 600, 600, 400, 200, 200, 200, 400, 400, 600, 400, 400, 200, 400, 400, 1000, 1200, 1400, 600,
        600, 800, 800, 800, 1000, 400, 400, 600, 0, 200, 200, 400, 600, 800
    };
    public static final int[] roomMapY = {
        16, 8, 16, 8, 8, 24, 32, 40, 32, 40, 40, 48, 24, 24, 24, 16, 16, 16, 16, 24,
        16, 16, 8, 24, 24, 8, 0, 0, 8, 8, 0, 0, 0, 0
    };
    public static int[] roomVisitTick; 
    
    /**
     * By room of the current floor: its width and its first column in the floor's tile map.
     */
    public static final int[] roomWidth = {176, 176, 176, 176, 176, 176, 176, 176, 176, 176, 176, 176, 176, 176, 176};
    public static final int[] tileOffset = {0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 132, 143, 154};
    
    /**
     * The current floor's tables, set by SpriteSheet.loadFloor(floor): each room's first enemy
     * (roomEnemyStart, one entry more than rooms) and first door object (roomDoorStart into
     * doorObjects), and the rooms at the floor plan's left, right, top and bottom edges.
     */
    public static int[] roomEnemyStart; 
    public static int[] roomDoorStart; 
    public static int[] doorObjects; 
    public static int mapLeftRoom; 
    public static int mapRightRoom; 
    public static int mapTopRoom; 
    public static int mapBottomRoom; 
    
    /**
     * The same tables for each floor, and each floor's enemy spawn points.
     */
    public static final int[][] floorRoomEnemyStarts = {
        {0, 0, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3},
        {0, 0, 0, 0, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 4, 4},
        {0, 1, 1, 2, 4, 4, 5}
    };
    public static final int[][] floorDoorStarts = {
        {0, 5, 6, 7, 9, 10, 12, 15, 17, 18, 21, 22, 23, 25},
        {0, 1, 5, 7, 8, 10, 11, 14, 15, 17, 18, 21, 24, 26, 28, 30},
        {0, 2, 4, 6, 8, 10, 11}
    };
    public static final int[][] floorDoorObjects = {
        {
            91, 95, 97, 98, 109, 88, 93, 90, 94, 92, 89, 96, 99, 100, 103, 101, 104, 102, 105, 106,
            108, 110, 107, 111, 112
        },
        {
            115, 113, 114, 116, 128, 117, 138, 120, 123, 124, 125, 126, 129, 134, 127, 131, 132, 133, 130, 135,
            136, 118, 122, 137, 139, 140, 141, 142, 143, 144
        },
        {145, 146, 147, 148, 149, 150, 151, 153, 152, 154, 155}
    };
    public static final int[][] floorMapEdges = {
        {1, 2, 1, 11},
        {0, 5, 13, 0},
        {0, 5, 2, 0}
    };
    public static final short[][] floorSpawnX = {
        {126, 30, 88},
        {116, 88, 136, 116},
        {116, 116, 88, 136, 40}
    };
    public static final short[][] floorSpawnY = {
        {152, 152, 150},
        {152, 150, 158, 152},
        {152, 152, 150, 158, 152}
    };
    
    /**
     * By enemy among all enemies: still alive.
     */
    public static boolean[] enemyAlive; 
    
    /**
     * Makes the tables that a game changes as it is played, and fills the door positions.
     */
    public static void init() 
    {
        doorOpen = new boolean[doorPair.length];
        doorRoom = new byte[] {
            1, 5, 3, 0, 4, 2, 3, 0, 5, 0, 0, 6, 6, 7, 8, 6, 7, 9, 9, 11,
            9, 0, 10, 12, 12, 1, 1, 0, 1, 2, 11, 0, 3, 0, 11, 4, 4, 5, 6, 7,
            1, 6, 10, 8, 8, 9, 6, 10, 10, 11, 2, 12, 12, 13, 13, 14, 14, 0, 0, 1,
            1, 2, 2, 3, 4, 3, 4, 5
        };
        doorX = new short[] {
            68, 132, 68, 36, 128, 48, 48, 128, 80, 144, 112, 80, 132, 80, 48, 128, 128, 48, 100, 80,
            128, 68, 48, 48, 112, 68, 48, 128, 112, 68, 80, 48, 68, 48, 112, 68, 128, 48, 80, 68,
            128, 48, 80, 68, 112, 68, 128, 48, 128, 48, 112, 68, 112, 68, 128, 48, 80, 68, 128, 48,
            112, 68, 128, 128, 128, 48, 48, 48
        };
        doorY = new short[] {
            150, 150, 150, 150, 155, 155, 155, 155, 156, 156, 156, 156, 150, 156, 155, 155, 155, 155, 150, 156,
            155, 150, 155, 156, 156, 150, 155, 155, 156, 150, 156, 155, 150, 155, 156, 150, 155, 155, 156, 150,
            155, 155, 156, 150, 156, 150, 155, 155, 155, 155, 156, 150, 156, 150, 155, 155, 156, 150, 155, 155,
            156, 150, 155, 155, 155, 155, 155, 155
        };
        roomVisitTick = new int[roomMapX.length];
        enemyAlive = new boolean[floorEnemyStart[floorEnemyStart.length - 1]];
    }
    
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
