/*
 * Builds a one-second MP4 in memory, box by box. It writes the file to the app's cache and uploads
 * it as the logged-in user through the app's NifUpload calls, thumbnail first, to return the new
 * video's seq.
 */
package obsanor.vcamp.vkinny.testing;

import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.core.VkinnyNif;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.robolectric.RuntimeEnvironment;

/** A video of the logged-in user on the replacement server, for the screens that list, show or send it. */
public final class Uploads {
    private Uploads() {
    }

    /** A 1 s MP4 with one 640x480 MPEG-4 Visual track of 10 samples of 64 bytes, written box by box. */
    public static byte[] mp4() {
        // The identity matrix in the usual fixed-point form: 0x10000 is 1.0 in 16.16 and
        // 0x40000000 is 1.0 in 2.30.
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] dsi = {0, 0, 1, (byte) 0xb0, 1};
        // The tag-4 length is 13 bytes of fixed fields (1+1+3 bytes, then two 4-byte bitrates),
        // plus 2 for the tag-5 header, plus dsi.
        byte[] dcd = cat(new byte[]{4, (byte) (15 + dsi.length), 0x20, 0x11, 0, 0, 0}, ints(100000, 100000), new byte[]{5, (byte) dsi.length}, dsi);
        // Descriptor lengths are written as a single byte, so each payload here must stay under
        // 128 bytes; esd is 28.
        byte[] esd = cat(shorts(1), new byte[1], dcd, new byte[]{6, 1, 2});
        // Sample entry fields: 6 reserved bytes, data reference 1, 640x480, 72 dpi (0x480000 in
        // 16.16), one frame per sample, a 32-byte empty name, depth 24, then -1 as 0xffff.
        byte[] mp4v = box("mp4v", cat(new byte[6], shorts(1), new byte[16], shorts(640, 480), ints(0x480000, 0x480000, 0), shorts(1), new byte[32],
                shorts(0x18, 0xffff), full("esds", 0, cat(new byte[]{3, (byte) esd.length}, esd))));
        // ftyp is 24 bytes: header, major brand, minor version, then two compatible brands.
        byte[] ftyp = box("ftyp", cat("isom".getBytes(), ints(512), "isommp41".getBytes()));
        byte[] sample = {0, 0, 1, (byte) 0xb6};
        // copyOf pads each start code with zeros to 64 bytes, giving ten identical samples and an
        // mdat of 8 + 640 bytes.
        byte[] mdat = box("mdat", cat(java.util.Collections.nCopies(10, java.util.Arrays.copyOf(sample, 64)).toArray(new byte[0][])));
        // stco must hold the file offset of the sample data, which depends on moov's own size.
        // Pass one builds moov with offset 0 to measure it. Pass two writes ftyp.length +
        // moov.length + 8, skipping mdat's header. The offset is a fixed 4-byte field, so the size
        // does not change between passes.
        byte[] moov = null;
        for (int pass = 0; pass < 2; pass++) {
            // One chunk of 10 samples, each 64 bytes and lasting 1 tick; only sample 1 is a sync
            // sample.
            byte[] stbl = box("stbl", cat(full("stsd", 0, cat(ints(1), mp4v)), full("stts", 0, ints(1, 10, 1)), full("stss", 0, ints(1, 1)),
                    full("stsc", 0, ints(1, 1, 10, 1)), full("stsz", 0, ints(64, 10)), full("stco", 0, ints(1, moov == null ? 0 : ftyp.length + moov.length + 8))));
            // vmhd's flags must be 1; the "url " entry with flag 1 says the media is in this same
            // file.
            byte[] minf = box("minf", cat(full("vmhd", 1, new byte[8]), box("dinf", full("dref", 0, cat(ints(1), full("url ", 1, new byte[0])))), stbl));
            // The timescale is 10 and the duration is 10 ticks, so the video is 1 s long; with
            // stts's 1 tick per sample that gives 10 frames.
            byte[] mdia = box("mdia", cat(full("mdhd", 0, cat(ints(0, 0, 10, 10), shorts(0x55c4, 0))),
                    full("hdlr", 0, cat(ints(0), "vide".getBytes(), new byte[12], "VideoHandler\0".getBytes())), minf));
            // Flags 7 mark the track as enabled, in the movie and in the preview. Track 1 lasts
            // 1000 units of mvhd's timescale, and width and height are 16.16.
            byte[] tkhd = full("tkhd", 7, cat(ints(0, 0, 1, 0, 1000), new byte[16], matrix, ints(640 << 16, 480 << 16)));
            // Timescale 1000 with duration 1000 is 1 s. The rate 0x10000 and volume 0x100 are both
            // 1.0, and the next free track ID is 2.
            byte[] mvhd = full("mvhd", 0, cat(ints(0, 0, 1000, 1000, 0x10000), shorts(0x100), new byte[10], matrix, new byte[24], ints(2)));
            moov = box("moov", cat(mvhd, box("trak", cat(tkhd, mdia))));
        }
        return cat(ftyp, moov, mdat);
    }

    /**
     * The size field counts the 8-byte header too, so an empty box is 8 bytes.
     */
    private static byte[] box(String type, byte[] payload) {
        return cat(ints(8 + payload.length), type.getBytes(), payload);
    }

    /**
     * A full box's version byte (0) and 24-bit flags share one big-endian int, which works because
     * the flags used stay below 2^24.
     */
    private static byte[] full(String type, int flags, byte[] payload) {
        return box(type, cat(ints(flags), payload));
    }

    /**
     * ByteBuffer is big-endian by default, the byte order MP4 uses.
     */
    private static byte[] ints(int... values) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] shorts(int... values) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(values.length * 2);
        // The cast keeps the low 16 bits, so 0xffff is written as ff ff.
        for (int v : values) b.putShort((short) v);
        return b.array();
    }

    private static byte[] cat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** Uploads the MP4 above as the logged-in user with the app's upload calls, thumbnail first; returns the video seq. */
    public static int uploadVideo(String title) throws IOException {
        // The title becomes part of the file names, so it must be usable in a file name.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, title + ".mp4");
        Files.write(video.toPath(), mp4());
        File thumb = new File(dir, title + "_thumb.png");
        // Only the four PNG signature bytes are written, not a decodable image.
        Files.write(thumb.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The thumbnail goes first, with the same title, length and file name that the video call
        // sends below.
        NifUpload.api().uploadThumbnail(title, video.length(), video.getName(), 1000, VkinnyNif.prepareImageFilePart("thumbnailFile", thumb)).execute();
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("videoTitle", VkinnyNif.createPart(title));
        map.put("totalFileSize", VkinnyNif.createPart(video.length()));
        map.put("fileName", VkinnyNif.createPart(video.getName()));
        // execute() runs synchronously on the calling thread, and the whole file goes in one part;
        // the seq comes from the response body.
        return NifUpload.api().upload(map, VkinnyNif.prepareFilePart("uploadFile", video)).execute().body().myVideoSeq;
    }
}
