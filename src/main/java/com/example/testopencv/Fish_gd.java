/*
 * Classifies an image region with an OpenCV Fisherfaces recognizer. The region is resized to 80×80
 * and a trained model is loaded from modelpath on every call, then the predicted label is returned
 * and the prediction time logged. A region with zero rows skips all of this and returns 0.
 */
package com.example.testopencv;

import org.bytedeco.javacpp.opencv_contrib;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;

public class Fish_gd {
	int get_gdclass(String skipath,String modelpath,opencv_core.Mat imagROI)
	{
		int gd_result=0;
		opencv_contrib.FaceRecognizer fishfaceRecognizer =  opencv_contrib.createFisherFaceRecognizer();
		opencv_core.Mat testmat = new opencv_core.Mat(new opencv_core.Size (80,80));
		if(imagROI.rows()!=0){
			opencv_imgproc.resize(imagROI, testmat, new opencv_core.Size(80,80));
			fishfaceRecognizer.load(modelpath);
			long pred_st = System.currentTimeMillis();
			gd_result =   fishfaceRecognizer.predict(testmat);
			long pred_ov = System.currentTimeMillis();
			System.out.println("\u0524\ufffd\ufffd\ufffd\u02b1"+(pred_ov-pred_st)+"ms");


		}

		return gd_result;
	}
}
