/**
 * The sprite engine and the tables it draws from: image sizes, animations, the fonts' glyph
 * tables, the floors' tile maps and the map objects with their actions. Everything is static.
 *
 * An animation a has the frames animFirstFrame[a] to animFirstFrame[a + 1] - 1, and a frame f
 * has the parts framePartIndex[f] to framePartIndex[f + 1] - 1. A part is a box (frameX, frameY,
 * frameWidth, frameHeight) measured from the animation's top-left corner; partImage gives the
 * image slot drawn in it, or -1 for a box the game only tests (solid and touch boxes, the lamp
 * point, a trap's hit span). An animation is drawn with its anchor (spriteOriginX, spriteOriginY)
 * at the given point, and flip 1 mirrors it about the anchor.
 *
 * Images come from the Viewport's slots (/img/n.png); imageWidths and imageHeights hold their
 * sizes. The fonts' glyph tables list the characters in ascending order with one width each, the
 * glyphs standing side by side in one row of the font image.
 */
public final class SpriteSheet {
	// Fonts: FontUtil(image 5, big, line height 20) and FontUtil(image 2, small, 13).
	public static final char[] bigFontGlyphs = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\u4E00\u4E0A\u4E0B\u4E0D\u4E16\u4E1C\u4E22\u4E27\u4E2A\u4E2D\u4E30\u4E39\u4E3A\u4E48\u4E4B\u4E4E\u4E50\u4E58\u4E5F\u4E66\u4E86\u4E8E\u4E91\u4E9B\u4EA1\u4EAB\u4EBA\u4EC0\u4ECA\u4ECD\u4ECE\u4ED6\u4ED8\u4EE4\u4EEC\u4EF6\u4EF7\u4F1A\u4F24\u4F3C\u4F46\u4F4F\u4F53\u4F5C\u4F60\u4F7F\u4FDD\u4FE1\u5012\u5019\u503C\u505A\u505C\u5076\u50CF\u5148\u5168\u516C\u5170\u5173\u5176\u518D\u51B0\u51B7\u51C6\u51CF\u51E0\u51FA\u51FB\u5200\u5206\u5207\u5212\u5219\u522B\u5230\u523B\u5242\u524D\u5251\u5267\u529B\u529F\u52A8\u52C7\u5316\u5319\u533A\u5355\u5357\u5371\u5374\u5382\u5386\u53A8\u53BB\u53C8\u53D1\u53D7\u53D8\u53E6\u53EA\u53EB\u53EF\u53F3\u53F7\u540A\u540C\u540D\u540E\u5411\u5413\u5417\u5426\u5427\u5440\u544A\u5468\u547D\u548C\u54C1\u54CE\u54DF\u54E6\u54EA\u5524\u552F\u559C\u55E8\u563F\u5668\u56DE\u56E0\u56F0\u56F4\u56FE\u5723\u5728\u5730\u5750\u57DF\u58EB\u58F0\u5904\u5907\u590D\u5915\u591A\u591C\u5927\u5929\u5931\u594B\u5973\u5979\u597D\u5982\u5988\u59CB\u59D0\u5A1C\u5B57\u5B58\u5B64\u5B69\u5B7D\u5B83\u5B85\u5B89\u5B9A\u5BA2\u5BB6\u5BC6\u5BD3\u5BF9\u5BFB\u5C06\u5C0F\u5C11\u5C14\u5C38\u5C3C\u5C3D\u5C42\u5C45\u5C55\u5C5E\u5C81\u5DE5\u5DE6\u5DE8\u5DF1\u5DF2\u5E03\u5E08\u5E0C\u5E1D\u5E26\u5E73\u5E74\u5E78\u5E94\u5E95\u5F00\u5F31\u5F69\u5F71\u5F80\u5F88\u5F97\u5FAE\u5FC5\u5FC6\u5FD7\u5FEB\u5FF5\u6001\u600E\u6012\u601D\u603B\u6050\u6052\u6062\u606F\u6076\u60AC\u60B2\u60C5\u60CA\u60DC\u60E7\u60E8\u60F3\u610F\u611A\u611F\u620F\u6210\u6211\u623F\u6240\u6247\u624B\u6253\u627E\u628A\u62A5\u62DF\u62E5\u62E9\u6301\u6302\u6309\u6323\u6389\u641C\u6446\u6447\u64AC\u653B\u654C\u6574\u65A7\u65AD\u65AF\u65B9\u65C5\u65E0\u65E5\u65E9\u65F6\u662F\u665A\u6682\u66B4\u66F4\u6700\u6708\u6709\u6717\u671B\u671F\u6728\u672C\u673A\u675F\u6761\u6765\u677F\u679C\u67B6\u67E5\u680B\u680F\u6837\u683C\u68A6\u697C\u6A71\u6B21\u6B22\u6B47\u6B64\u6B66\u6B7B\u6BD4\u6C14\u6C34\u6C38\u6C49\u6C89\u6C99\u6CA1\u6CAE\u6CD5\u6CE8\u6D3B\u6D6A\u6D6E\u6D77\u6D88\u6DF9\u6E34\u6E38\u6EBA\u6F02\u70B9\u7136\u7247\u7269\u7279\u72B6\u72EC\u73A9\u73AF\u73B0\u73CD\u74F6\u751A\u751F\u7528\u754C\u75DB\u767D\u7684\u76DB\u76F4\u76F8\u76FE\u770B\u7740\u7801\u7834\u786E\u788D\u788E\u79BB\u79CD\u79FB\u7A81\u7AE5\u7B2C\u7B49\u7CBE\u7D22\u7EA0\u7EB8\u7EBF\u7EC4\u7ECF\u7ED3\u7ED9\u7EE7\u7EED\u7EF3\u7F13\u7F1A\u7F20\u7F29\u7F3A\u7F51\u7F6A\u7F6E\u8003\u8005\u8033\u80FD\u8131\u81EA\u81F3\u8239\u8247\u8258\u8282\u82B1\u82CD\u82F1\u836F\u83DC\u8651\u86DB\u8718\u8822\u884C\u8863\u88AB\u897F\u8981\u89C2\u89E3\u89E6\u8BA1\u8BA4\u8BA9\u8BAE\u8BB0\u8BBE\u8BC9\u8BD5\u8BDD\u8BDE\u8BE5\u8BED\u8BF7\u8C01\u8C1C\u8C22\u8C31\u8C61\u8C6A\u8D25\u8D27\u8D39\u8D4F\u8D70\u8D77\u8EAB\u8EB2\u8F6C\u8F6F\u8FB9\u8FC7\u8FD0\u8FD1\u8FD4\u8FD8\u8FD9\u8FDC\u9003\u9009\u901A\u901F\u9047\u904D\u9053\u9057\u906D\u907F\u90A3\u90E8\u90FD\u9192\u91CC\u91D1\u94A5\u9501\u9508\u952E\u957F\u95E8\u95F4\u9631\u9635\u963B\u9644\u9645\u9664\u9677\u96BE\u96C6\u9700\u9759\u9762\u97F3\u9875\u9898\u98CE\u9910\u9965\u9A7B\u9AD8\u9B3C\u9B42\u9B54\u9F50".toCharArray();
	public static final byte[] bigFontMetrics = {
		5, 3, 6, 9, 9, 9, 9, 3, 5, 5, 6, 9, 3, 6, 3, 6, 9, 6, 9, 9, 9, 9, 9, 9, 9, 9, 3, 3, 8, 8,
		8, 8, 11, 9, 9, 9, 9, 9, 9, 9, 9, 6, 8, 9, 9, 12, 11, 9, 9, 9, 9, 9, 9, 9, 9, 12, 9, 9, 9, 5,
		6, 5, 8, 9, 5, 8, 8, 8, 8, 8, 6, 8, 8, 3, 5, 8, 3, 12, 8, 8, 8, 8, 6, 8, 6, 8, 8, 12, 8, 8,
		8, 3, 3, 6, 9, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18
	};
	public static final char[] smallFontGlyphs = bigFontGlyphs;
	public static final byte[] smallFontMetrics = {
		3, 2, 4, 6, 6, 6, 6, 2, 3, 3, 4, 6, 2, 4, 2, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 5, 5,
		5, 5, 7, 6, 6, 6, 6, 6, 6, 6, 6, 4, 5, 6, 6, 8, 7, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 3,
		4, 3, 5, 6, 3, 5, 5, 5, 5, 5, 4, 5, 5, 2, 3, 5, 2, 8, 5, 5, 5, 5, 4, 5, 4, 5, 5, 8, 5, 5,
		5, 2, 2, 4, 6, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12
	};

	// Images, by slot: width and height in pixels.
	public static final int[] imageWidths = {
		120, 240, 6425, 14, 8, 9654, 12, 124, 124, 30, 30, 40, 24, 24, 24, 24, 7, 24, 24, 24,
		24, 24, 8, 48, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 100,
		100, 8, 32, 20, 40, 40, 30, 8, 40, 40, 40, 12, 12, 32, 32, 60, 28, 40, 10, 10,
		60, 20, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 40, 0, 0, 0, 0, 0, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 20,
		0, 0, 28, 0, 0, 0, 0, 0, 0, 0, 40, 40, 0, 0, 0, 0, 0, 0, 30, 30,
		30, 30, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0
	};
	public static final int[] imageHeights = {
		60, 320, 12, 14, 6, 18, 8, 40, 40, 58, 58, 40, 24, 24, 24, 24, 9, 20, 20, 20,
		20, 20, 36, 36, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 24,
		40, 36, 48, 48, 20, 30, 40, 12, 30, 12, 12, 48, 48, 48, 48, 8, 28, 56, 10, 10,
		30, 44, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 60, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 16,
		0, 0, 28, 0, 0, 0, 0, 0, 0, 0, 100, 100, 0, 0, 0, 0, 0, 0, 30, 30,
		30, 30, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0
	};

	// Animations, by animation id.
	public static final int[] animFirstFrame = {
		0, 2, 5, 7, 9, 13, 15, 19, 23, 27, 31, 35, 43, 51, 52, 53, 57, 59, 61, 64,
		65, 66, 67, 68, 69, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 85, 87, 89,
		91, 92
	};
	public static final int[] animWidths = {
		32, 32, 32, 32, 20, 20, 20, 40, 40, 30, 8, 8, 8, 0, 40, 40, 24, 24, 32, 60,
		0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 10, 60, 20, 20, 10,
		24
	};
	public static final int[] animHeights = {
		48, 48, 48, 48, 48, 48, 48, 20, 30, 40, 12, 12, 12, 0, 30, 12, 48, 48, 48, 8,
		0, 0, 0, 0, 56, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 10, 30, 44, 44, 10,
		16
	};
	public static final int[] spriteOriginX = {
		16, 16, 16, 16, 10, 10, 10, 20, 20, 15, 4, 4, 4, 0, 20, 20, 0, 24, 16, 30,
		0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 5, 0, 10, 10, 5,
		0
	};
	public static final int[] spriteOriginY = {
		48, 48, 48, 48, 48, 48, 48, 20, 30, 40, 0, 0, 0, 0, 30, 0, 48, 48, 48, 8,
		0, 0, 0, 0, 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 44, 44, 0,
		0
	};
	public static final int[] frameCounts = new int[animFirstFrame.length - 1];
	/**
	 * The frame each animation shows now, and whether it has run past its end since it last
	 * started.
	 */
	public static final int[] currentFrames = new int[frameCounts.length];
	public static final boolean[] animDone = new boolean[frameCounts.length];

	// Frames, by global frame, and parts, by part index.
	public static final short[] framePartIndex = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13, 15, 17, 18, 19, 20, 21, 22, 23,
		24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43,
		44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 55, 56, 59, 60, 61, 62, 65, 66,
		69, 70, 73, 74, 75, 76, 76, 76, 76, 76, 79, 80, 82, 82, 82, 82, 82, 82, 82, 83,
		83, 83, 83, 84, 87, 88, 89, 90, 91, 92, 93, 94, 95
	};
	public static final short[] partImage = {
		42, 42, 42, 42, 42, 42, 42, 42, 42, -1, 43, -1, 43, -1, 43, -1, 43, 43, 43, 43,
		43, 43, 43, 44, 44, 44, 44, 45, 45, 45, 45, 46, 46, 46, 46, 47, 47, 47, 47, 47,
		47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 48, -1, -1, 49, 50,
		50, 50, -1, -1, 51, 52, -1, -1, 51, 52, -1, -1, 53, 54, 54, 55, -1, -1, 57, 57,
		-1, 57, 58, 59, -1, -1, 60, 60, 61, 61, 61, 61, 59, 59, 62
	};
	public static final int[] frameX = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 0, 18, 0, 18, 0, 18, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 12, 12, 0, 0, 0, 0, 0, 0, 4, -6, 0, 0,
		0, 0, 0, 0, 0, -10, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	public static final int[] frameY = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 22, 0, 22, 0, 22, 0, 22, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -200, 0, 0, 0,
		0, 0, -200, 0, 0, 0, -200, 0, 0, 0, -200, 40, 0, 0, 0, 0, 48, 38, 0, 0,
		-200, 0, 0, 0, 22, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	public static final int[] frameWidth = {
		32, 32, 32, 32, 32, 32, 32, 32, 32, 0, 20, 0, 20, 0, 20, 0, 20, 20, 20, 20,
		20, 20, 20, 40, 40, 40, 40, 40, 40, 40, 40, 30, 30, 30, 30, 8, 8, 8, 8, 8,
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 40, 0, 40, 40, 40,
		40, 40, 0, 24, 12, 12, 0, 24, 12, 12, 0, 32, 32, 32, 32, 60, 32, 52, 40, 40,
		0, 40, 10, 10, 60, 80, 60, 60, 20, 20, 20, 20, 10, 10, 24
	};
	public static final int[] frameHeight = {
		48, 48, 48, 48, 48, 48, 48, 48, 48, 0, 48, 0, 48, 0, 48, 0, 48, 48, 48, 48,
		48, 48, 48, 20, 20, 20, 20, 30, 30, 30, 30, 40, 40, 40, 40, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 30, 0, 12, 12, 12,
		12, 12, 0, 48, 48, 48, 0, 48, 48, 48, 0, 12, 48, 48, 48, 8, 8, 28, 56, 56,
		0, 56, 10, 10, 8, 28, 30, 30, 44, 44, 44, 44, 10, 10, 16
	};
	/**
	 * x, y, width and height of the window that draws with clip set keep to.
	 */
	public static final int[] clipRect = new int[4];

	// Floor maps, by [floor * 2] (tiles) or by floor (sizes). A room's cell (col, row) is
	// tileMap[floor * 2][col + GameData.tileOffset[room] + row * mapColumns[floor]]: a tile id,
	// or -1 for none. A tile of kind 9 is the map object tileObject[floor * 2][tile].
	public static final byte[][] tileMap = {
		{
			-1, 27, 0, 41, -1, -1, 19, -1, 21, -1, 25, -1, -1, -1, 20, 1, -1, -1, -1, -1, -1, -1,
			26, -1, -1, -1, 5, -1, -1, -1, -1, -1, -1, 23, -1, 2, 22, -1, -1, -1, -1, 3, -1, -1,
			-1, -1, -1, -1, 4, -1, -1, -1, -1, -1, 24, -1, -1, 6, -1, 28, -1, 7, 29, -1, -1, -1,
			-1, -1, 8, -1, 30, -1, 9, 31, 10, -1, 33, -1, -1, -1, -1, 32, -1, 11, -1, -1, -1, 35,
			34, -1, -1, -1, 12, -1, -1, -1, -1, -1, -1, 36, -1, 13, -1, -1, 37, 14, -1, -1, -1, 39,
			40, -1, -1, -1, 15, -1, -1, -1, -1, -1, -1, -1, -1, 16, -1, 38, -1, 17, -1, -1, -1, -1,
			-1, -1, 42, -1, 18, -1, 43, -1, -1, -1, -1
		},
		{},
		{
			-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 19, 18, -1, 1, 17, 2, -1, 20, -1, -1, -1, 22,
			-1, -1, 3, 21, -1, -1, 40, -1, -1, -1, -1, -1, -1, -1, 35, 4, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, 37, 5, -1, -1, -1, -1, -1, 38, 39, -1, -1, -1, 6, -1, -1, -1, -1, -1, -1,
			23, -1, -1, -1, 24, -1, 7, -1, -1, -1, 26, -1, -1, 8, 25, -1, -1, 9, -1, -1, -1, -1,
			-1, -1, 10, 31, -1, -1, 32, -1, -1, -1, -1, -1, -1, -1, 33, 11, -1, 12, -1, -1, -1, -1,
			27, -1, -1, -1, 30, -1, 13, -1, -1, -1, 28, 29, -1, 14, -1, 34, -1, 36, -1, -1, -1, -1,
			-1, -1, 15, 41, -1, -1, 42, -1, -1, -1, -1, -1, -1, -1, 43, -1, -1, 0, -1, -1, -1, 44,
			45, -1, -1, -1, 46, -1, 16, -1, -1, -1, -1
		},
		{},
		{
			-1, -1, -1, 5, -1, -1, -1, -1, -1, -1, 6, 7, -1, -1, -1, 0, -1, 8, -1, -1, -1, -1,
			-1, -1, -1, 9, 1, -1, -1, -1, -1, -1, 10, 11, -1, -1, -1, -1, -1, -1, -1, -1, -1, 12,
			13, -1, 2, 3, 2, 3, 2, -1, 4, -1, 14, 15, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
		}
	};
	public static final byte[][] tileKind = {
		{
			9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
			9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9
		},
		{},
		{
			9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
			9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9
		},
		{},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}
	};
	public static final short[][] tileObject = {
		{
			60, 61, 0, 1, 62, 63, 32, 64, 8, 16, 18, 65, 66, 2, 67, 68, 86, 69, 70, 98,
			88, 97, 90, 94, 92, 95, 93, 91, 96, 89, 99, 100, 101, 103, 102, 104, 105, 106, 107, 108,
			110, 109, 111, 112
		},
		{},
		{
			86, 37, 71, 4, 74, 75, 76, 5, 3, 72, 40, 29, 77, 73, 20, 44, 78, 113, 114, 115,
			116, 117, 128, 129, 126, 127, 134, 135, 136, 137, 130, 131, 132, 133, 118, 120, 122, 123, 124, 125,
			138, 139, 140, 141, 142, 143, 144
		},
		{},
		{86, 79, 58, 59, 53, 145, 146, 147, 148, 149, 150, 153, 151, 154, 152, 155}
	};
	public static final int[] mapRows = {1, 1, 1};
	public static final int[] mapColumns = {143, 165, 66};
	public static final int[] tileWidth = {16, 16, 16};
	public static final int[] tileHeight = {16, 16, 16};

	// Map objects, by object id. objectType 3 is solid and can be touched; objectSprite is the
	// animation drawn; the actions are actionStart[o] to actionStart[o + 1] - 1.
	public static final int[] objectType = {
		3, 3, 3, 3, 3, 3, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 3, 0, 3, 0,
		3, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 3, 0, 0, 0, 0, 3, 0, 0,
		3, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 3, 3,
		3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3
	};
	public static final byte[] objectSprite = {
		36, 36, 24, 36, 36, 36, 0, 0, 36, 0, 0, 0, 0, 0, 0, 0, 36, 0, 36, 0,
		36, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 36, 0, 0, 0, 0, 36, 0, 0,
		36, 0, 0, 0, 36, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 0, 0, 35, 35,
		36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36,
		0, 0, 0, 0, 0, 0, 36, 36, 15, 15, 15, 15, 17, 16, 16, 17, 18, 18, 18, 18,
		15, 18, 16, 17, 17, 16, 15, 18, 17, 15, 16, 18, 18, 15, 16, 17, 18, 15, 18, 16,
		15, 16, 18, 15, 17, 16, 18, 15, 17, 16, 18, 15, 18, 15, 17, 16, 17, 16, 18, 15,
		18, 15, 17, 16, 18, 15, 17, 16, 18, 15, 17, 17, 17, 16, 16, 16
	};
	public static final int[] objectOffsetX = {
		0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 20, 20, 20, 20, 16, 0, 0, 16, 16, 16, 16, 16,
		20, 16, 0, 16, 16, 0, 20, 16, 16, 20, 0, 16, 16, 20, 0, 16, 16, 20, 16, 0,
		20, 0, 16, 20, 16, 0, 16, 20, 16, 0, 16, 20, 16, 20, 16, 0, 16, 0, 16, 20,
		16, 20, 16, 0, 16, 20, 16, 0, 16, 20, 16, 16, 16, 0, 0, 0
	};
	public static final int[] objectOffsetY = {
		110, 110, 136, 110, 110, 110, 0, 0, 110, 0, 0, 0, 0, 0, 0, 0, 110, 0, 110, 0,
		110, 0, 0, 0, 0, 0, 0, 0, 0, 110, 0, 0, 110, 0, 0, 0, 0, 110, 0, 0,
		110, 0, 0, 0, 110, 0, 0, 0, 0, 0, 0, 0, 0, 110, 0, 0, 0, 0, 60, 60,
		110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110,
		0, 0, 0, 0, 0, 0, 0, 0, 166, 166, 166, 166, 170, 170, 170, 170, 132, 132, 132, 132,
		166, 132, 170, 170, 170, 170, 166, 132, 170, 166, 170, 132, 132, 166, 170, 170, 132, 166, 132, 170,
		166, 170, 132, 166, 170, 170, 132, 166, 170, 170, 132, 166, 132, 166, 170, 170, 170, 170, 132, 166,
		132, 166, 170, 170, 132, 166, 170, 170, 132, 166, 170, 170, 170, 170, 170, 170
	};
	public static final boolean[] objectVisibleInFlash = {
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false
	};
	public static final short[] actionStart = {
		0, 2, 3, 4, 5, 6, 7, 7, 7, 9, 9, 9, 9, 9, 9, 9, 9, 11, 11, 13,
		13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 15, 15, 15, 16, 16, 16, 16, 16, 17, 17,
		17, 18, 18, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20, 20,
		20, 22, 26, 29, 31, 33, 35, 37, 39, 41, 43, 45, 46, 47, 49, 50, 51, 52, 53, 54,
		55, 55, 55, 55, 55, 55, 55, 55, 55, 57, 59, 61, 63, 65, 67, 69, 71, 73, 75, 77,
		79, 81, 83, 85, 87, 89, 91, 93, 95, 97, 99, 101, 103, 105, 107, 109, 111, 113, 115, 117,
		119, 121, 123, 125, 127, 129, 131, 133, 135, 137, 139, 141, 143, 145, 147, 149, 151, 153, 155, 157,
		159, 161, 163, 165, 167, 169, 171, 173, 175, 177, 179, 181, 183, 185, 187, 189, 191
	};

	// Actions, by action index: 1 door (its own door id, then the door it leads to), 4 container
	// (an item id), 6 look (a GameData.hints index), 8 puzzle (a puzzle id).
	public static final byte[] actionType = {
		8, 6, 8, 8, 8, 8, 8, 8, 6, 8, 6, 8, 6, 8, 8, 8, 8, 8, 8, 8,
		4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
		4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
	};
	public static final byte[] actionParam = {
		0, 0, 12, 4, 11, 14, 15, 1, 1, 2, 1, 3, 1, 6, 8, 5, 7, 9, 10, 13,
		0, 20, 23, 21, 1, 17, 3, 27, 24, 26, 56, 29, 54, 35, 43, 31, 38, 49, 36, 57,
		39, 48, 42, 33, 44, 50, 10, 37, 52, 53, 13, 58, 59, 45, 60, 0, 10, 1, 11, 2,
		9, 3, 8, 4, 6, 5, 7, 6, 4, 7, 5, 8, 3, 9, 2, 10, 0, 11, 1, 12,
		13, 13, 12, 14, 15, 15, 14, 16, 17, 17, 16, 18, 19, 19, 18, 20, 22, 21, 23, 22,
		20, 23, 21, 24, 25, 25, 24, 26, 27, 27, 26, 28, 29, 29, 28, 30, 32, 31, 33, 32,
		30, 33, 31, 34, 35, 35, 34, 36, 37, 37, 36, 38, 39, 39, 38, 40, 41, 41, 40, 42,
		43, 43, 42, 44, 45, 45, 44, 46, 47, 47, 46, 48, 49, 49, 48, 50, 51, 51, 50, 52,
		53, 53, 52, 54, 55, 55, 54, 56, 57, 57, 56, 58, 59, 59, 58, 60, 61, 61, 60, 62,
		65, 63, 66, 64, 67, 65, 62, 66, 63, 67, 64
	};

	static {
		for (int a = 0; a < frameCounts.length; a++) {
			frameCounts[a] = animFirstFrame[a + 1] - animFirstFrame[a];
		}
	}

	/**
	 * The menus start with every animation at its first frame.
	 */
	public static void load() {
		initAnimations();
	}

	/**
	 * Loads the images; the Viewport loads each slot from the jar the first time it is drawn, so
	 * there is nothing to do ahead of that.
	 */
	public static void loadImages(int index, boolean all) {
	}

	/**
	 * Puts every animation back to its first frame.
	 */
	public static void initAnimations() {
		for (int a = 0; a < currentFrames.length; a++) {
			restart(a);
		}
	}

	/**
	 * Loads a floor: GameData's tables of the current floor's rooms, doors and enemies point at
	 * that floor's, and its enemies stand at their spawn points.
	 */
	public static void loadFloor(int floor) {
		GameData.roomEnemyStart = GameData.floorRoomEnemyStarts[floor];
		GameData.roomDoorStart = GameData.floorDoorStarts[floor];
		GameData.doorObjects = GameData.floorDoorObjects[floor];
		GameData.mapLeftRoom = GameData.floorMapEdges[floor][0];
		GameData.mapRightRoom = GameData.floorMapEdges[floor][1];
		GameData.mapTopRoom = GameData.floorMapEdges[floor][2];
		GameData.mapBottomRoom = GameData.floorMapEdges[floor][3];
		GameData.enemySpawnX = GameData.floorSpawnX[floor];
		GameData.enemySpawnY = GameData.floorSpawnY[floor];
		int count = GameData.enemySpawnX.length;
		GameData.enemyX = new short[count];
		GameData.enemyY = new short[count];
		GameData.enemyStates = new byte[count];
		System.arraycopy(GameData.enemySpawnX, 0, GameData.enemyX, 0, count);
		System.arraycopy(GameData.enemySpawnY, 0, GameData.enemyY, 0, count);
	}

	/**
	 * Shows the next frame, or the one before when reverse is set. Stepping past either end goes
	 * round to the other and marks the animation done.
	 */
	public static void animate(int anim, boolean reverse) {
		int frame = currentFrames[anim] + (reverse ? -1 : 1);
		if (frame >= frameCounts[anim]) {
			frame = 0;
			animDone[anim] = true;
		} else if (frame < 0) {
			frame = frameCounts[anim] - 1;
			animDone[anim] = true;
		}
		currentFrames[anim] = frame;
	}

	public static void restart(int anim) {
		currentFrames[anim] = 0;
		animDone[anim] = false;
	}

	/**
	 * Draws the frame the animation shows now.
	 */
	public static void drawSprite(Viewport g, int anim, int x, int y, int flip, boolean clip) {
		drawFrame(g, anim, currentFrames[anim], x, y, flip, clip);
	}

	/**
	 * Draws one frame of an animation with its anchor at (x, y), mirrored when flip is 1, and only
	 * inside clipRect when clip is set. A frame the animation does not have draws nothing.
	 */
	public static void drawFrame(Viewport g, int anim, int frame, int x, int y, int flip, boolean clip) {
		if (frame < 0 || frame >= frameCounts[anim]) {
			return;
		}
		int f = animFirstFrame[anim] + frame;
		for (int p = framePartIndex[f]; p < framePartIndex[f + 1]; p++) {
			if (partImage[p] < 0) {
				continue;
			}
			int px = flip == 1 ? x + spriteOriginX[anim] - frameX[p] - frameWidth[p] : x - spriteOriginX[anim] + frameX[p];
			int py = y - spriteOriginY[anim] + frameY[p];
			if (clip) {
				drawInClip(g, clipRect, partImage[p], px, py, frameWidth[p], frameHeight[p], 0, flip);
			} else {
				g.drawImageFlipped(partImage[p], px, py, flip);
			}
		}
	}

	/**
	 * Draws a map object's or tile's graphic with (x, y) as its origin: kind 0 is the image id,
	 * kind 3 the animation id.
	 */
	public static void drawObject(Viewport g, int kind, int id, int x, int y) {
		if (kind == 0) {
			g.drawImage(id, x, y);
		} else if (kind == 3) {
			drawSprite(g, id, x, y, 0, false);
		}
	}

	/**
	 * Lays text out in a font's glyph table: for each character, offsets gets where its glyph starts in
	 * the font image and widths its width. Returns the width of the whole text.
	 */
	public static int layoutText(char[] glyphs, byte[] metrics, String text, byte[] widths, int[] offsets) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			int k = FontUtil.find(glyphs, text.charAt(i));
			if (k < 0) {
				k = FontUtil.find(glyphs, '?');
			}
			int start = 0;
			for (int j = 0; j < k; j++) {
				start += metrics[j] & 0xFF;
			}
			offsets[i] = start;
			widths[i] = k < 0 ? 0 : metrics[k];
			width += widths[i] & 0xFF;
		}
		return width;
	}

	/**
	 * Draws text laid out by layoutText from the font image, aligned on x (0 left, 1 centre, 2
	 * right) with its top at y, only inside clip.
	 */
	public static void drawText(Viewport g, int font, int x, int y, byte align, int[] clip, int textWidth, int[] offsets, byte[] widths) {
		int pen = x - (align == 1 ? textWidth / 2 : align == 2 ? textWidth : 0);
		for (int i = 0; i < widths.length; i++) {
			int width = widths[i] & 0xFF;
			drawInClip(g, clip, font, pen, y, width, imageHeights[font], offsets[i], 0);
			pen += width;
		}
	}

	/**
	 * Draws the part of an image that shows in the box (x, y, width, height) cut to the clip
	 * rectangle, the image's left edge offsetX to the left of the box's.
	 */
	private static void drawInClip(Viewport g, int[] clip, int image, int x, int y, int width, int height, int offsetX, int flip) {
		int left = Math.max(x, clip[0]);
		int top = Math.max(y, clip[1]);
		int right = Math.min(x + width, clip[0] + clip[2]);
		int bottom = Math.min(y + height, clip[1] + clip[3]);
		if (left < right && top < bottom) {
			g.drawImageRegion(image, left, top, right - left, bottom - top, x - offsetX - left, y - top, flip);
		}
	}
}
