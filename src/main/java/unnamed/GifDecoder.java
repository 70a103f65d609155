/*
 * Decodes a whole GIF stream into a list of full-canvas RGB_565 bitmaps with per-frame delays,
 * then hands them out by index or in a cycle. read resets state, reads the header, logical screen
 * and global colour table, then readContents walks the blocks until the trailer or an error;
 * graphic control and NETSCAPE2.0 extensions set per-frame and loop values, and each image
 * descriptor goes through readFrame. readFrame picks the colour table, decodeLzw fills
 * pixelIndices, and composeFrame paints them over the canvas left by the previous frame's
 * disposal, after which saveState records what the next frame needs. Errors are recorded in status
 * instead of being thrown, and the reading loops stop once it is set.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {
	/**
	 * LZW codes are at most 12 bits wide, so 4096 entries hold every possible code.
	 */
	protected static final int TABLE_SIZE = 4096;
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;
	protected int lastFrameWidth;
	protected int lastFrameHeight;
	protected Bitmap frameBitmap;
	protected Bitmap lastBitmap;
	/**
	 * LZW dictionary: for each code, the code it extends and the pixel index it appends; allocated
	 * on the first decode and reused by later frames.
	 */
	protected short[] codePrefix;
	protected byte[] codeSuffix;
	/**
	 * Holds one code's pixel indices in reverse while its prefix chain is unwound, so popping
	 * yields them in order.
	 */
	protected byte[] pixelStack;
	/**
	 * Colour indices of the current frame in stream row order; composeFrame maps interlaced rows
	 * to their place. Reallocated only when a larger frame arrives.
	 */
	protected byte[] pixelIndices;
	protected Vector<GifFrame> frames;
	protected int frameCount;
	protected int status;
	protected InputStream input;
	protected int imageWidth;
	protected int imageHeight;
	protected boolean hasGlobalColorTable;
	protected int globalColorTableSize;
	/**
	 * Stays 1 unless a NETSCAPE2.0 application extension sets it.
	 */
	protected int loopCount = 1;
	protected int[] globalColorTable;
	protected int[] localColorTable;
	/**
	 * The local table when the frame has one, otherwise the global table.
	 */
	protected int[] activeColorTable;
	protected int backgroundColorIndex;
	protected int backgroundColor;
	/**
	 * The background colour saved with the previous frame; disposal method 2 fills with it.
	 */
	protected int backgroundFillColor;
	protected int pixelAspectRatio;
	protected boolean hasLocalColorTable;
	protected boolean interlaced;
	protected int localColorTableSize;
	protected int frameX;
	protected int frameY;
	protected int frameWidth;
	protected int frameHeight;
	protected int lastFrameX;
	protected int lastFrameY;
	protected int currentFrameIndex = 0;

	/**
	 * Holds the last data sub-block; its one-byte length caps it at 255 bytes.
	 */
	protected byte[] block = new byte[256];
	protected int blockSize = 0;
	/**
	 * disposalMethod comes from the current graphic control extension; lastDisposalMethod is the
	 * previous frame's and drives composeFrame.
	 */
	protected int disposalMethod = 0;
	protected int lastDisposalMethod = 0;
	protected boolean hasTransparency = false;
	protected int frameDelay = 0;
	protected int transparentColorIndex;

	public int getCurrentFrameIndex() {
		return currentFrameIndex;
	}

	public void setCurrentFrameIndex(int currentFrameIndex) {
		this.currentFrameIndex = currentFrameIndex;
		if (currentFrameIndex > frames.size() - 1) {
		}
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Also overwrites the shared frameDelay field; returns -1 when n is outside 0 to frameCount -
	 * 1.
	 */
	public int getDelay(int n) {
		frameDelay = -1;
		if ((n >= 0) && (n < frameCount)) {
			frameDelay = frames.elementAt(n).delay;
		}
		return frameDelay;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getFirstFrame() {
		return getFrameBitmap(0);
	}

	public int getLoopCount() {
		return loopCount;
	}

	// 合成当前帧的像素
	protected void composeFrame() {
		// The canvas starts as all zeros; when the previous frame had a disposal method it is
		// first filled from the chosen earlier bitmap.
		int[] dest = new int[imageWidth * imageHeight];
		if (lastDisposalMethod > 0) {
			// 3：恢复为前一帧
			if (lastDisposalMethod == 3) {
				// frameCount already counts the frame being composed, so n is the previous frame's
				// index and n - 1 the one before it: composing the fifth frame (frameCount 5)
				// restores from index 2. For the first two frames lastBitmap becomes null and the
				// canvas stays blank.
				int n = frameCount - 2;
				if (n > 0) {
					lastBitmap = getFrameBitmap(n - 1);
				} else {
					lastBitmap = null;
				}
			}

			if (lastBitmap != null) {
				lastBitmap.getPixels(dest, 0, imageWidth, 0, 0, imageWidth, imageHeight);
				// 2：恢复为背景色
				if (lastDisposalMethod == 2) {
					// Disposal 2 clears only the previous frame's rectangle, to 0 under
					// transparency or else the saved background, clipped at the bottom and at each
					// row's right edge: with canvas width 100, x 90 and frame width 20, row 0
					// clears indices 90 to 99.
					int c = 0;
					if (!hasTransparency) {
						c = backgroundFillColor;
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int line = lastFrameY + i;
						if (line >= imageHeight) {
							break;
						}
						int n1 = line * imageWidth + lastFrameX;
						int n2 = n1 + lastFrameWidth;
						int lineEnd = (line + 1) * imageWidth;
						if (n2 > lineEnd) {
							n2 = lineEnd;
						}
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		int pass = 1;
		int inc = 8;
		int iline = 0;
		// 按行写入像素，隔行扫描时按通道计算行号
		for (int i = 0; i < frameHeight; i++) {
			int line = i;

			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
					}
				}

				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < imageHeight) {
				// The row is clipped at the canvas's right edge; sx still starts at the frame
				// row's beginning, so clipped indices are simply not read.
				int k = line * imageWidth;
				int dx = k + frameX;
				int dlim = dx + frameWidth;
				if (k + imageWidth < dlim) {
					dlim = k + imageWidth;
				}
				int sx = i * frameWidth;
				while (dx < dlim) {
					int index = pixelIndices[(sx++)] & 0xFF;
					int c = activeColorTable[index];
					// Table colours carry full alpha, so 0 comes only from the transparent entry
					// cleared in readFrame or a slot past the table's colours, and such pixels
					// keep what lies beneath.
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}
		frameBitmap = Bitmap.createBitmap(dest, imageWidth, imageHeight, Bitmap.Config.RGB_565);
	}

	public Bitmap getFrameBitmap(int n) {
		if ((n >= 0) && (n < frameCount)) {
			return frames.elementAt(n).bitmap;
		}
		return null;
	}

	public GifFrame[] getFrames() {
		if (frames != null) {
			return frames.toArray(new GifFrame[0]);
		}
		return null;
	}

	/**
	 * Wraps to index 0 after the last frame; with no frames elementAt throws.
	 */
	public Bitmap nextFrame() {
		currentFrameIndex++;
		if (currentFrameIndex > frames.size() - 1) {
			currentFrameIndex = 0;
		}
		return frames.elementAt(currentFrameIndex).bitmap;
	}

	public int getCurrentDelay() {
		return frames.elementAt(currentFrameIndex).delay;
	}

	/**
	 * Returns the final status; the stream is closed after parsing and a close failure is only
	 * printed.
	 */
	public int read(InputStream inputStream) {
		reset();
		if (null != inputStream) {
			input = inputStream;
			readHeader();
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Consumes and checks six header bytes, resets decoder state and closes the stream, so the
	 * same stream cannot then be passed to read.
	 */
	public boolean isGif(InputStream is) {
		reset();
		if (null != is) {
			input = is;
			String head = "";
			for (int i = 0; i < 6; i++) {
				head = head + (char) readByte();
			}
			if (!head.toUpperCase().startsWith("GIF")) {
				return false;
			}
		}
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	// 以LZW解码当前帧的像素索引
	protected void decodeLzw() {
		// npix is the number of indices the frame needs; any shortfall is zero-filled after the
		// loop.
		int npix = frameWidth * frameHeight;

		if ((pixelIndices == null) || (pixelIndices.length < npix)) {
			pixelIndices = new byte[npix];
		}

		if (codePrefix == null) {
			codePrefix = new short[TABLE_SIZE];
		}
		if (codeSuffix == null) {
			codeSuffix = new byte[TABLE_SIZE];
		}
		if (pixelStack == null) {
			pixelStack = new byte[TABLE_SIZE + 1];
		}

		// The minimum code size byte; -1 at end of stream or a value above 11 is a format error.
		int dataSize = readByte();
		if ((dataSize < 0) || (dataSize > 11)) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// For dataSize 2: clear code 4, end code 5, first free code 6, and codes start 3 bits wide
		// with mask 7.
		int clearCode = 1 << dataSize;
		int endCode = clearCode + 1;
		int available = clearCode + 2;
		int next_bits = dataSize + 1;

		int code_mask = (1 << next_bits) - 1;

		for (int code = 0; code < clearCode; code++) {
			codePrefix[code] = 0;
			codeSuffix[code] = ((byte) code);
		}

		int pixelIndex = 0;
		int pixel_stack_ptr = 0;
		int first = 0;
		int datum = 0;
		int pixelsDecoded = 0;
		int count = 0;
		int bits = 0;
		int oldcode = -1;
		int bi = 0;
		// Each pass either reads one more byte into datum, handles a clear or first code, or pops
		// one index off the stack, expanding a new code first when the stack is empty.
		while (pixelsDecoded < npix) {
			int code;
			if (pixel_stack_ptr == 0) {
				if (bits < next_bits) {
					// 位数不足一个编码时继续读入数据
					if (count == 0) {
						count = readBlock();
						// A missing sub-block or the block terminator ends decoding early.
						if (count <= 0) {
							break;
						}
						bi = 0;
					}

					// Bytes are added above the bits already held, so codes are read least
					// significant bit first.
					datum += (block[bi] & 0xFF) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				code = datum & code_mask;
				datum >>= next_bits;
				bits -= next_bits;

				// A code beyond the next free slot cannot be decoded, and the end code finishes
				// the frame; both stop the loop.
				if ((code > available) || (code == endCode)) {
					break;
				}
				// A clear code restores the starting width and empties the dictionary; oldcode -1
				// marks the next code as a bare root.
				if (code == clearCode) {
					next_bits = dataSize + 1;
					code_mask = (1 << next_bits) - 1;
					available = clearCode + 2;
					oldcode = -1;
					continue;
				}
				if (oldcode == -1) {
					pixelStack[(pixel_stack_ptr++)] = codeSuffix[code];
					oldcode = code;
					first = code;
					continue;
				}
				int stackTop;
				int current;
				// A code equal to the next free slot is not defined yet; it stands for oldcode's
				// string plus that string's first index, so first is pushed and oldcode unwound.
				if (code == available) {
					pixelStack[pixel_stack_ptr] = ((byte) first);
					stackTop = pixel_stack_ptr + 1;
					current = oldcode;
				} else {
					stackTop = pixel_stack_ptr;
					current = code;
				}
				while (current > clearCode) {
					pixelStack[stackTop] = codeSuffix[current];
					current = codePrefix[current];
					stackTop++;
				}
				first = codeSuffix[current] & 0xFF;
				// A full dictionary stops decoding; the rest of the frame is zero-filled.
				if (available >= TABLE_SIZE) {
					break;
				}
				pixelStack[stackTop] = ((byte) first);
				pixel_stack_ptr = stackTop + 1;
				// The new entry is oldcode's string followed by the first index of the string just
				// decoded.
				codePrefix[available] = ((short) oldcode);
				codeSuffix[available] = ((byte) first);
				available++;
				// The width grows one bit when available reaches the next power of two: at 8, mask
				// 7 becomes 15; at 4096 the width stays 12.
				if (((available & code_mask) == 0) && (available < TABLE_SIZE)) {
					next_bits++;
					code_mask += available;
				}
			} else {
				code = oldcode;
			}
			pixel_stack_ptr--;
			pixelIndices[pixelIndex] = pixelStack[pixel_stack_ptr];
			pixelsDecoded++;
			pixelIndex++;
			oldcode = code;
		}
		for (; pixelIndex < npix; pixelIndex++) {
			pixelIndices[pixelIndex] = 0;
		}
	}

	protected boolean hasError() {
		return status != STATUS_OK;
	}

	protected void reset() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<GifFrame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Returns -1 at end of stream; on an exception returns 0 and sets a format error.
	 */
	protected int readByte() {
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * A sub-block is a length byte followed by that many bytes, and length 0 is the terminator;
	 * blockSize stays set for the loops in skipBlocks and readNetscapeExtension.
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			n = readFully(block, blockSize);
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads length bytes into dest, looping because read may return fewer; returns how many came
	 * before the stream ended or failed.
	 */
	private int readFully(byte[] dest, int length) {
		int n = 0;
		try {
			int count = 0;
			while (n < length) {
				count = input.read(dest, n, length - n);
				if (count == -1) {
					break;
				}
				n += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * Colours become opaque ARGB. The table always has 256 entries, so any byte index is in range.
	 * A stream that ends before the whole table counts as a format error.
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;

		byte[] tmp = new byte[nbytes];

		int n = readFully(tmp, nbytes);

		int[] dest = null;
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			dest = new int[256];
			int j = 0;
			for (int i = 0; i < ncolors; i++) {
				int r = tmp[(j++)] & 0xFF;
				int g = tmp[(j++)] & 0xFF;
				int b = tmp[(j++)] & 0xFF;
				dest[i] = (0xFF000000 | r << 16 | g << 8 | b);
			}
		}
		return dest;
	}

	// 读取内容
	protected void readContents() {
		boolean done = false;
		while (!(done) && (!hasError())) {
			// Per the GIF format, 59 is the trailer, 33 an extension introducer and 44 an image
			// descriptor; a stray 0 is skipped and any other byte is a format error.
			int code = readByte();
			switch (code) {
			case 59:
				done = true;
				break;
			case 0:
				break;
			case 33:
				code = readByte();
				switch (code) {
				case 249:
					// 控制扩展
					readGraphicControlExt();
					break;
				case 255:
					// 应用程序扩展
					readBlock();
					// The first sub-block holds an eleven-byte application identifier; other
					// applications' data is skipped to its terminator.
					String app = "";
					for (int i = 0; i < 11; i++) {
						app = app + (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExtension();
						break;
					}
					skipBlocks();
					break;
				default:
					skipBlocks();
					break;
				}
				break;
			case 44:
				readFrame();
				break;
			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * Skips the block size byte; bits 2 to 4 of packed hold disposal and bit 0 the transparency
	 * flag. The delay in hundredths becomes milliseconds, so 5 gives 50, and the final byte is the
	 * terminator.
	 */
	protected void readGraphicControlExt() {
		readByte();
		int packed = readByte();
		disposalMethod = ((packed & 0x1C) >> 2);
		// Unspecified disposal is treated as 1, so composeFrame still starts the next frame from
		// this one.
		if (disposalMethod == 0) {
			disposalMethod = 1;
		}
		hasTransparency = (packed & 0x1) != 0;
		frameDelay = readShort() * 10;
		transparentColorIndex = readByte();
		readByte();
	}

	// 读取文件头
	protected void readHeader() {
		String id = "";
		// id存储成6字节字符串
		for (int i = 0; i < 6; i++) {
			id = id + (char) readByte();
		}
		// 如果不是GIF格式的图片，返回error的状态
		if (!id.toUpperCase().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// 读取 LSD 逻辑屏幕标识符
		readLogicalScreen();
		// 读取 GCT 全局颜色表
		if ((hasGlobalColorTable) && (!hasError())) {
			globalColorTable = readColorTable(globalColorTableSize);
			// The background colour is taken only when the table was read and the index falls
			// within it.
			if ((globalColorTable != null) && (backgroundColorIndex >= 0)
					&& (backgroundColorIndex < globalColorTable.length)) {
				backgroundColor = globalColorTable[backgroundColorIndex];
			}
		}
	}

	// 读取帧
	protected void readFrame() {
		int save = 0;

		// At end of stream readShort gives -1 | (-1 << 8), which is -1, so a truncated descriptor
		// fails the negativity check.
		frameX = readShort();
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		if ((frameX < 0) || (frameY < 0) || (frameWidth < 0) || (frameHeight < 0)
				|| ((long) frameWidth * frameHeight > Integer.MAX_VALUE)) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasLocalColorTable = ((packed & 0x80) != 0);
		interlaced = ((packed & 0x40) != 0);

		// The three-bit size field n means 2 << n colours: 0 gives 2, 7 gives 256.
		localColorTableSize = (2 << (packed & 0x7));
		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			if (backgroundColorIndex == transparentColorIndex) {
				backgroundColor = 0;
			}
		}
		if ((activeColorTable == null) || (hasTransparency && ((transparentColorIndex < 0)
				|| (transparentColorIndex >= activeColorTable.length)))) {
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError()) {
			return;
		}
		// The transparent entry is zeroed so composeFrame skips it, and restored after composition
		// because the global table is shared with later frames.
		if (hasTransparency) {
			save = activeColorTable[transparentColorIndex];
			activeColorTable[transparentColorIndex] = 0;
		}
		decodeLzw();

		// Consumes any sub-blocks left after the image data, up to the terminator.
		skipBlocks();
		if (hasError()) {
			return;
		}
		// Incremented before composeFrame, whose disposal-3 lookup counts on it.
		frameCount += 1;
		frameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
		composeFrame();

		frames.addElement(new GifFrame(frameBitmap, frameDelay));

		if (hasTransparency) {
			activeColorTable[transparentColorIndex] = save;
		}
		saveState();
	}

	protected void readLogicalScreen() {

		imageWidth = readShort();
		imageHeight = readShort();
		// The limit on the product keeps width * height in int range for the pixel arrays.
		if ((imageWidth <= 0) || (imageHeight <= 0)
				|| ((long) imageWidth * imageHeight > Integer.MAX_VALUE)) {
			status = STATUS_FORMAT_ERROR;
		}

		int packed = readByte();
		hasGlobalColorTable = ((packed & 0x80) != 0);

		globalColorTableSize = (2 << (packed & 0x7));

		backgroundColorIndex = readByte();
		pixelAspectRatio = readByte();
	}

	protected void readNetscapeExtension() {
		do {
			readBlock();
			// Sub-block 1 holds a little-endian loop count: bytes 5 then 0 give 5.
			if (block[0] == 1) {
				int b1 = block[1] & 0xFF;
				int b2 = block[2] & 0xFF;
				loopCount = (b2 << 8 | b1);
			}
		} while ((blockSize > 0) && (!hasError()));
	}

	/**
	 * Little-endian: bytes 0x2C then 0x01 give 300.
	 */
	protected int readShort() {
		return readByte() | readByte() << 8;
	}

	/**
	 * Records this frame's disposal, rectangle, bitmap and background for the next composeFrame,
	 * and clears the per-frame control values so a frame without its own graphic control extension
	 * gets defaults.
	 */
	protected void saveState() {
		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		lastBitmap = frameBitmap;
		backgroundFillColor = backgroundColor;
		disposalMethod = 0;
		hasTransparency = false;
		frameDelay = 0;
		localColorTable = null;
	}

	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && (!hasError()));
	}

	/**
	 * One composed full-canvas bitmap and its delay in milliseconds.
	 */
	public static class GifFrame {
		public GifFrame(Bitmap im, int del) {
			bitmap = im;
			delay = del;
		}

		public Bitmap bitmap;
		public int delay;
	}
}
