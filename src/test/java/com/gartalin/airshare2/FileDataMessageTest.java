/*
 * Checks the file-request wire format by running ShareClient into a ByteArrayOutputStream and
 * parsing the bytes back with RequestHeader.parse. The second test checks that FileDataMessage,
 * given a path with no file, writes a header with ContLen 0 and nothing after it. This keeps a
 * reader of the stream at the next block.
 */
package com.gartalin.airshare2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDataMessageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A final file request goes out as its header block, the file's bytes, then LastReply; the
	 * receiver reads it back with RequestHeader.parse.
	 */
	@Test
	public void fileOnTheWireReadsBack() throws Exception {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			// Byte i holds i cast to byte, so values run 0 to 127, then -128 to -1, over and over.
			// A dropped or misplaced byte then shows in assertArrayEquals.
			data[i] = (byte) i;
		}
		File file = tmp.newFile("clip.mp4");
		Files.write(file.toPath(), data);

		ShareClient client = new ShareClient(new ServiceInfo());
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// The requests are written into wire through this assigned stream.
		client.outputStream = wire;
		client.startRequest(file.getPath(), "Video", "Title:clip", 4);
		// Two processNextRequest calls are expected to write first the header with the file and
		// then the LastReply block, both read back below.
		client.processNextRequest();
		client.processNextRequest();

		InputStream in = new ByteArrayInputStream(wire.toByteArray());
		RequestHeader header = RequestHeader.parse(in, new byte[1024]);
		assertEquals("FILE", header.getString("REQ"));
		assertEquals("Video", header.getString("Type"));
		assertEquals(file.getPath(), header.getString("FileName"));
		assertEquals("clip", header.getString("Title"));
		assertTrue(header.getInt("SeqId", 0) > 0);
		byte[] body = new byte[header.contentLength];
		// One read of a ByteArrayInputStream returns every byte asked for when that many remain,
		// so the whole 20000 bytes are expected at once.
		assertEquals(data.length, in.read(body));
		assertArrayEquals(data, body);
		assertEquals("LastReply", RequestHeader.parse(in, new byte[1024]).getString("Action"));
	}

	/** A file that can't be read goes as ContLen:0 and no body, so the session stays in step. */
	@Test
	public void unreadableFileSendsNoBody() throws Exception {
		String path = tmp.getRoot() + "/missing.mp4";
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		new FileDataMessage(path, "Video", null, 0).writeTo(wire, new StringBuffer(),
				new byte[64], new java.util.LinkedList());

		InputStream in = new ByteArrayInputStream(wire.toByteArray());
		assertEquals(0, RequestHeader.parse(in, new byte[1024]).contentLength);
		// -1 means the stream ends right after the header, so no body bytes were written.
		assertEquals(-1, in.read());
	}
}
