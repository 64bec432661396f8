/*
 * Checks how ExifUtil.rotateBitmap turns a bitmap according to the orientation tag of a file,
 * using tiny hand-built JPEG files written to a temporary folder. Each test starts from reset
 * shared state and a 4x2 landscape bitmap, then compares the returned bitmap's size and identity.
 * A quarter turn swaps the sides, and a half turn yields a new bitmap of the same width. An
 * upright, empty or missing file gives back the very same object.
 */
package com.fenvolia.nosmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestState.reset();
    }

    /** A JPEG header holding only an EXIF block with the given orientation tag. */
    private String jpegWithOrientation(int orientation) throws Exception {
        byte[] bytes = {
                (byte) 0xff, (byte) 0xd8,                        // start of image
                (byte) 0xff, (byte) 0xe1, 0, 34,                 // APP1, 34 bytes
                'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,                     // big-endian TIFF, IFD at 8
                0, 1,                                            // one entry: orientation, SHORT
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0,                                      // no next IFD
                (byte) 0xff, (byte) 0xd9 };                      // end of image
        File file = mFolder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getAbsolutePath();
    }

    private static Bitmap landscape() {
        // Four wide and two high, so a quarter turn shows up as a 2x4 result.
        return Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void turnsThePictureAsItsFileSays() throws Exception {
        // In the EXIF standard, orientations 6 and 8 are the two quarter turns, one in each
        // direction.
        for (int quarterTurn : new int[] { 6, 8 }) {
            Bitmap turned = ExifUtil.rotateBitmap(jpegWithOrientation(quarterTurn), landscape());
            assertEquals(2, turned.getWidth());
            assertEquals(4, turned.getHeight());
        }
        Bitmap upsideDown = landscape();
        Bitmap turned = ExifUtil.rotateBitmap(jpegWithOrientation(3), upsideDown);
        // Orientation 3 is a half turn, so the size stays 4x2 and only a new object shows that the
        // turn happened.
        assertNotSame(upsideDown, turned);
        assertEquals(4, turned.getWidth());
    }

    @Test
    public void leavesAnUprightOrUnreadablePictureAsItIs() throws Exception {
        Bitmap upright = landscape();
        assertSame(upright, ExifUtil.rotateBitmap(jpegWithOrientation(1), upright));
        // An empty file has no EXIF block and a file that does not exist cannot be read, so both
        // leave the input untouched.
        assertSame(upright, ExifUtil.rotateBitmap(mFolder.newFile().getPath(), upright));
        assertSame(upright, ExifUtil.rotateBitmap(new File(mFolder.getRoot(), "gone").getPath(), upright));
    }
}
