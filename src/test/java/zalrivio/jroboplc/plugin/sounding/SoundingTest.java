/*
 * Tests the sounding plugin end to end by writing tags of a running Main and comparing the PCM the
 * sound stubs capture under target. Each test gets fresh WAV files and a config in a temporary
 * directory, then drives the plugin with explicit cycle calls. The high tags used are named from
 * sndMapsHigh keys, the low ones from sndMapsLow.
 */
package zalrivio.jroboplc.plugin.sounding;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalrivio.jroboplc.core.Main;
import zalrivio.jroboplc.core.TagTable;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.tags.TagRWInt;

/**
 * Plays through stubs/asound.conf, which writes each opened clip's PCM to target/sound.raw,
 * then target/sound.raw.0001 and on.
 */
class SoundingTest {

	/**
	 * Captures in order of opening: index 0 holds the first clip played in a test, index 1 the
	 * second.
	 */
	private static final File[] PLAYED = { new File("target/sound.raw"), new File("target/sound.raw.0001") };
	private static final byte[] PCM_A = pcm(1);
	private static final byte[] PCM_B = pcm(2);

	@TempDir
	Path dir;

	private Main main;
	private TagTable tags;

	/**
	 * Step 1 and step 2 give two distinguishable buffers, for example byte 3 is 3 in A and 6 in B.
	 */
	private static byte[] pcm(int step) {
		byte[] pcm = new byte[800];
		for (int i = 0; i < pcm.length; i++)	pcm[i] = (byte) (i * step);
		return pcm;
	}

	@BeforeEach
	void start() throws Exception {
		// Removes captures left by an earlier test, so that numbering starts again at sound.raw.
		for (File f : new File("target").listFiles((d, n) -> n.startsWith("sound.raw")))	f.delete();
		// A frame here is 2 bytes (16-bit mono), so 800 bytes make the 400 frames given as the
		// stream length.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(PCM_A), format, 400),
				AudioFileFormat.Type.WAVE, dir.resolve("a.wav").toFile());
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(PCM_B), format, 400),
				AudioFileFormat.Type.WAVE, dir.resolve("b.wav").toFile());
		// Key ab maps to two files separated by //, and lost names a file that is not in sndPath.
		Files.writeString(dir.resolve("jroboplc.yml"), "modules:\n  snd:\n    plugin: sounding\n"
				+ "    sndPath: " + dir + "\n"
				+ "    sndMapsHigh: {a: a.wav, ab: a.wav//b.wav, lost: nosuch.wav}\n"
				+ "    sndMapsLow: {a: a.wav, b: b.wav}\n");
		main = new Main(dir.resolve("jroboplc.yml").toString(), new BufferedReader(new StringReader("")));
		assertTrue(main.start());
		tags = EnvironmentInst.get().getModuleManager().getModule("snd", Module.class).getTagTable();
	}

	private void write(String tag) {
		((TagRWInt) tags.get(tag)).setWriteValInt(1);
	}

	@Test
	void writtenTagPlaysOnce() throws Exception {
		write("tg_H_a");
		main.cycle();
		assertArrayEquals(PCM_A, Files.readAllBytes(PLAYED[0].toPath()));
		// The pending write is consumed, so the next cycle must not replay the clip.
		assertFalse(((TagRWInt) tags.get("tg_H_a")).hasWriteValue());
		main.cycle();
		assertFalse(PLAYED[1].exists());
	}

	@Test
	void mappedFilesPlayInOrder() throws Exception {
		write("tg_H_ab");
		main.cycle();
		assertArrayEquals(PCM_A, Files.readAllBytes(PLAYED[0].toPath()));
		assertArrayEquals(PCM_B, Files.readAllBytes(PLAYED[1].toPath()));
	}

	@Test
	void lowPriorityPlaysOnePerCycle() throws Exception {
		write("tg_L_a");
		write("tg_L_b");
		main.cycle();
		assertTrue(PLAYED[0].exists());
		// Both low writes are pending, yet only one plays in this cycle.
		assertFalse(PLAYED[1].exists());
		main.cycle();
		assertTrue(PLAYED[1].exists());
	}

	@Test
	void missingFileSetsErrorUntilGoodPlay() throws Exception {
		write("tg_H_lost");
		main.cycle();
		assertTrue(tags.get("error").getBool());
		assertEquals(1, tags.get("errcnt").getInt());
		write("tg_H_a");
		main.cycle();
		assertFalse(tags.get("error").getBool());
		// errcnt keeps its count after a good play clears error.
		assertEquals(1, tags.get("errcnt").getInt());
	}
}
