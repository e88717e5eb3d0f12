/*
 * Opens documents in ASDocumentView through a VIEW intent and checks what it shows. A PDF is sent
 * to a ShareReceiver and opened there, and a CHM file gets its own details, a hidden path and its
 * own button text.
 */
package com.gartalin.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receiver.ShareReceiver;

/** A document opened by a VIEW intent is shown, sent to the receiver and opened there. */
@RunWith(RobolectricTestRunner.class)
public class ASDocumentViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ASDocumentView open(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file),
				RuntimeEnvironment.getApplication(), ASDocumentView.class);
		// setup() takes the activity through resume, so the views already hold the file's details.
		return Robolectric.buildActivity(ASDocumentView.class, intent).setup().get();
	}

	private static String text(ASDocumentView view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSendsAndOpensADocument() throws Exception {
		File doc = new File(tmp.newFolder("docs"), "report.pdf");
		Files.writeString(doc.toPath(), "%PDF-1.4 report");
		// The folder's other document joins the list ahead of it; the screen keeps this one.
		Files.writeString(new File(doc.getParent(), "agenda.txt").toPath(), "agenda");
		ShareReceiver receiver = Loopback.connected();

		ASDocumentView view = open(doc);
		assertEquals("report.pdf", text(view, R.id.label));
		assertEquals("Format: PDF", text(view, R.id.details));
		// The path line shows the parent folder with a trailing slash.
		assertEquals("Path: " + doc.getParent() + "/", text(view, R.id.path));

		Button button = (Button) view.findViewById(R.id.send_button);
		assertEquals("Open document", button.getText().toString());
		// The list fills asynchronously with both documents, so the test waits for it before
		// sending.
		assertTrue(Loopback.waitUntil(() -> view.mItems.size() == 2, 5000));
		button.performClick();
		// The FILE request carries the local path, and the stored bytes must then match the
		// file's.
		assertNotNull(receiver.await("FILE Type:DOCUMENT FileName:" + doc.getPath(), 10000));
		assertArrayEquals(Files.readAllBytes(doc.toPath()), receiver.file(doc.getPath()));
		// The button turns to Open once the transfer completes, and the second click asks the
		// receiver to open the document.
		assertTrue(Loopback.waitUntil(() -> "Open".equals(button.getText().toString()), 10000));
		button.performClick();
		assertNotNull(receiver.await("ACTION OpenFile Type:DOCUMENT", 10000));
	}

	@Test
	public void chmFileTakesTheChmTexts() throws Exception {
		File chm = new File(tmp.newFolder("help"), "manual.chm");
		Files.writeString(chm.toPath(), "ITSF");
		ASDocumentView view = open(chm);
		assertEquals("CHM document in " + chm.getParent() + "/", text(view, R.id.details));
		// A CHM shows its folder inside the details line, so the separate path line is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.path).getVisibility());
		assertEquals("Open CHM", text(view, R.id.send_button));
	}
}
