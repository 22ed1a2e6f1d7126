// Build tool, not app code: trains the Fisherfaces gender model that LodingActivity reads as
// R.raw.sexmodel3 (label 1 woman, 0 man) with the same OpenCV FaceRecognizer that Fish_gd loads.
// Arguments: the face cascade, the model to write, then label=photo pairs.
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.opencv_contrib;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_highgui;
import org.bytedeco.javacpp.opencv_imgproc;
import org.bytedeco.javacpp.opencv_objdetect;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class TrainModel {
	public static void main(String[] args) throws Exception {
		try {
			Loader.load(opencv_contrib.class);
		} catch (Throwable e) {
			// No OpenCV natives for this machine (Arm): the app still builds, with an empty model.
			System.out.println("TrainModel: OpenCV does not load here (" + e + "), empty model written");
			// createNewFile leaves an existing file as it is and returns normally, so an older
			// model stays in place.
			new File(args[1]).createNewFile();
			return;
		}
		opencv_objdetect.CascadeClassifier cascade = new opencv_objdetect.CascadeClassifier(args[0]);
		List<opencv_core.Mat> faces = new ArrayList<opencv_core.Mat>();
		List<Integer> labels = new ArrayList<Integer>();
		for (int a = 2; a < args.length; a++) {
			// Each argument is label=path with a one-character label. "1=a.png" gives label 1 and
			// path a.png, because the path starts at index 2. imread with flag 0 loads the image
			// as grayscale.
			int label = Integer.parseInt(args[a].substring(0, 1));
			opencv_core.Mat gray = opencv_highgui.imread(args[a].substring(2), 0);
			opencv_core.Rect found = new opencv_core.Rect();
			// Scale step 1.1, 3 neighbours, no flags, faces of at least 90x90 and no upper size.
			cascade.detectMultiScale(gray, found, 1.1, 3, 0, new opencv_core.Size(90, 90), new opencv_core.Size());
			// found holds all detections as one native array. A zero width at index 0 means none
			// were found, and capacity() gives the count. The condition moves the pointer back to
			// index 0 each round, so position(i) in the body reads the right one.
			for (int i = 0; found.position(0).width() > 0 && i < found.capacity(); i++) {
				// Every face is scaled to 80x80, since Fisherfaces needs one size for all images.
				// It is added along with its horizontal mirror under the same label, so 3 faces
				// found give 6 samples.
				opencv_core.Mat face = new opencv_core.Mat(new opencv_core.Size(80, 80), opencv_core.CV_8UC1);
				opencv_imgproc.resize(new opencv_core.Mat(gray, found.position(i)), face, face.size());
				opencv_core.Mat mirror = new opencv_core.Mat();
				opencv_core.flip(face, mirror, 1);
				faces.add(face);
				faces.add(mirror);
				labels.add(label);
				labels.add(label);
			}
		}
		// Images and labels are copied in the same order into a MatVector and a one-column
		// CV_32SC1 Mat, so index i pairs an image with its label.
		opencv_core.MatVector images = new opencv_core.MatVector(faces.size());
		opencv_core.Mat labelMat = new opencv_core.Mat(labels.size(), 1, opencv_core.CV_32SC1);
		IntBuffer labelBuffer = labelMat.createBuffer();
		for (int i = 0; i < faces.size(); i++) {
			images.put(i, faces.get(i));
			labelBuffer.put(i, labels.get(i));
		}
		opencv_contrib.FaceRecognizer recognizer = opencv_contrib.createFisherFaceRecognizer();
		recognizer.train(images, labelMat);
		recognizer.save(args[1]);
		System.out.println("TrainModel: " + faces.size() + " faces, labels " + labels + ", saved " + args[1]);
	}
}
