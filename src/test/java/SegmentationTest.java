/*
 * calls the static Segmentation methods directly: rgb2hue and rgb2value on single colors, and
 * segmentation on small drawn frames with a SettingContainer, whose plant count and centroids it
 * reads or rewrites. The mask comes from getIntArray as [x][y], with 0 for background and plant
 * numbers from 1.
 */
import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.gui.OvalRoi;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;

import org.junit.Test;

/**
 * the rules of the segmentation: the plant color of day and night frames, 
 * the plants found on the first frame and the labels of later frames.
 */
public class SegmentationTest {

	/**
	 * hue and value of a color, around the whole circle of hues
	 */
	@Test
	public void convertsColorsToHueAndValue(){
		// a gray has no hue, and the result is 0; hues run in degrees.
		assertEquals(0, Segmentation.rgb2hue(90, 90, 90));
		assertEquals(120, Segmentation.rgb2hue(0, 200, 0));
		assertEquals(240, Segmentation.rgb2hue(0, 0, 200));
		assertEquals(300, Segmentation.rgb2hue(200, 0, 200));
		// the value is the largest channel, here green.
		assertEquals(200, Segmentation.rgb2value(30, 200, 10));
	}

	/**
	 * a colored frame is segmented by the day color, a gray one, even when it
	 * is stored as RGB, by the night gray value
	 */
	@Test
	public void segmentsDayFramesByColorAndNightFramesByGray(){
		// a dark green plant on pale soil: by gray the soil would be the plant
		ColorProcessor day=new ColorProcessor(60, 40);
		day.setColor(new Color(250, 240, 220));
		day.fill();
		day.setColor(new Color(0, 120, 0));
		day.fill(new OvalRoi(10, 10, 16, 16));
		// (18, 18) is the centre of the 16-pixel disc at (10, 10), so it holds the plant color.
		assertPlant(day, day.get(18, 18));
		// a bright plant on dark soil, which the day color would miss
		ImageProcessor night=new ByteProcessor(60, 40);
		night.setValue(30);
		night.fill();
		night.setValue(240);
		night.fill(new OvalRoi(30, 12, 20, 20));
		assertPlant(night, 240);
		// converted to RGB, the frame must still be segmented by gray, checked against its
		// converted plant pixel.
		assertPlant(night.convertToRGB(), night.convertToRGB().get(40, 22));
	}

	/**
	 * every plant pixel takes the label of its nearest stored centroid
	 */
	@Test
	public void labelsEveryPlantPixelByItsNearestCentroid(){
		SettingContainer settings=new SettingContainer();
		settings.setPlantCount(2);
		settings.setCentroids(new int[][]{{5, 10}, {35, 10}});
		ImageProcessor ip=new ByteProcessor(40, 20);
		ip.setValue(255);
		ip.setRoi(0, 8, 40, 5);
		ip.fill();
		// the bar fills rows 8 to 12; x 20 lies equally far from the centroids at x 5 and 35 and
		// is skipped.
		int[][] mask=Segmentation.segmentation(new ImagePlus("bar", ip), settings).getProcessor().getIntArray();
		for(int x=0; x<40; x++) if(x!=20) assertEquals(x<20?1:2, mask[x][10]);
		// row 2 lies outside the bar and stays 0.
		assertEquals(0, mask[10][2]);
	}

	/**
	 * with fewer objects than plants, the plant count is lowered; objects 
	 * touching at a corner are one plant, and the largest is plant 1
	 */
	@Test
	public void lowersThePlantCountToTheObjectsFound(){
		SettingContainer settings=new SettingContainer();
		settings.setPlantCount(5);
		ImageProcessor ip=new ByteProcessor(60, 40);
		ip.setValue(255);
		ip.setRoi(5, 5, 4, 4);
		ip.fill();
		ip.setRoi(30, 10, 6, 6);
		ip.fill();
		// the squares spanning 30..35 by 10..15 and 36..41 by 16..21 meet only at the corner
		// pixels (35, 15) and (36, 16), so they form one object of 72 pixels against the 16 of the
		// first square.
		ip.setRoi(36, 16, 6, 6);
		ip.fill();
		int[][] mask=Segmentation.segmentation(new ImagePlus("plants", ip), settings).getProcessor().getIntArray();
		assertEquals(2, settings.getPlantCount());
		// the joined object spans x 30 to 41, a centroid of 35.5 stored as 36 for plant 1.
		assertEquals(36, settings.getCentroids()[0][0]);
		assertEquals(1, mask[31][11]);
		assertEquals(1, mask[41][21]);
		assertEquals(2, mask[6][6]);
	}

	/**
	 * assert that the segmentation finds exactly the pixels of a value as the 
	 * one plant
	 * @param ip the frame
	 * @param plant the value of the plant pixels
	 */
	private static void assertPlant(ImageProcessor ip, int plant){
		// a fresh SettingContainer, so its defaults decide the single plant.
		int[][] mask=Segmentation.segmentation(new ImagePlus("frame", ip), new SettingContainer()).getProcessor().getIntArray();
		for(int x=0; x<ip.getWidth(); x++){
			for(int y=0; y<ip.getHeight(); y++) assertEquals(ip.get(x, y)==plant?1:0, mask[x][y]);
		}
	}
}
