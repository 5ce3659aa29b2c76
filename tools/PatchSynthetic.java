// Build helper (JDK only), run by Maven at generate-sources: java tools/PatchSynthetic.java <in.jar> <out.jar>
// The published kotlin-android-extensions jar (the kotlinx.android.synthetic compiler plugin) is built against
// kotlin-compiler-embeddable, whose IntelliJ classes live under org/jetbrains/kotlin/com/intellij/.
// kotlin-maven-plugin runs the unshaded compiler (com/intellij/), so this rewrites that prefix in the
// CONSTANT_Utf8 entries of every class file; everything else is copied as it is.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.zip.*;

public class PatchSynthetic {
    static final String[][] PREFIXES = {{"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
            {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
        int patched = 0;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    byte[] p = patch(data);
                    if (p != data) patched++;
                    data = p;
                }
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
        System.out.println("[patch-synthetic] " + patched + " classes rewritten");
    }

    /** Rewrites the Utf8 constants of one class file; returns the input array when nothing changed. */
    static byte[] patch(byte[] c) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(c.length);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());        // magic
        out.writeInt(in.readInt());        // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    String s = in.readUTF();
                    String t = s;
                    for (String[] p : PREFIXES) t = t.replace(p[0], p[1]);
                    changed |= !t.equals(s);
                    out.writeUTF(t);
                    break;
                }
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        if (!changed) return c;
        out.write(in.readAllBytes());
        return buf.toByteArray();
    }
}
