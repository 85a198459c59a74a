// Stand-in for ML Kit text recognition 16.x (its recognizer needs Google Play services / native models not available here): TextRecognition.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes text recognizers. Recognition is handed on to the Tesseract OCR engine (Debian's tesseract-ocr, the
 * "tesseract" program on the PATH): the luminance of the image goes to it as a PGM file, and its TSV output
 * gives the words, lines and blocks with their boxes.
 */
public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient() {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                File pgm = null;
                try {
                    pgm = File.createTempFile("ocr", ".pgm");
                    writePgm(image, pgm);
                    Process p = new ProcessBuilder("tesseract", pgm.getPath(), "stdout", "tsv")
                            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                    Text text;
                    try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                        text = parseTsv(out);
                    }
                    if (p.waitFor() != 0) {
                        throw new IOException("tesseract exited with " + p.exitValue());
                    }
                    return Tasks.forResult(text);
                } catch (IOException | InterruptedException e) {
                    // 14 is ML Kit's UNAVAILABLE
                    return Tasks.forException(new MlKitException("Text recognition failed: " + e.getMessage(), 14, e));
                } finally {
                    if (pgm != null) {
                        pgm.delete();
                    }
                }
            }

            @Override
            public void close() {
            }
        };
    }

    private static void writePgm(InputImage image, File file) throws IOException {
        ByteBuffer buffer = image.getByteBuffer().duplicate();
        buffer.rewind();
        byte[] luminance = new byte[image.getWidth() * image.getHeight()];
        buffer.get(luminance);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(("P5\n" + image.getWidth() + " " + image.getHeight() + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(luminance);
        }
    }

    /** Columns: level page block par line word left top width height conf text; level 2 is a block, 5 a word. */
    private static Text parseTsv(BufferedReader out) throws IOException {
        Map<String, Rect> boxes = new LinkedHashMap<>();
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        String lastLine = null;
        out.readLine();
        for (String row; (row = out.readLine()) != null; ) {
            String[] c = row.split("\t", -1);
            if (c.length < 12) {
                continue;
            }
            String block = c[2];
            if (c[0].equals("2")) {
                int left = Integer.parseInt(c[6]);
                int top = Integer.parseInt(c[7]);
                boxes.put(block, new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9])));
            } else if (c[0].equals("5") && !c[11].trim().isEmpty()) {
                StringBuilder sb = texts.computeIfAbsent(block, k -> new StringBuilder());
                String line = block + "/" + c[3] + "/" + c[4];
                if (sb.length() > 0) {
                    sb.append(line.equals(lastLine) ? " " : "\n");
                }
                sb.append(c[11].trim());
                lastLine = line;
            }
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (Map.Entry<String, StringBuilder> e : texts.entrySet()) {
            blocks.add(new Text.TextBlock(e.getValue().toString(), boxes.get(e.getKey())));
        }
        return new Text(blocks);
    }
}
