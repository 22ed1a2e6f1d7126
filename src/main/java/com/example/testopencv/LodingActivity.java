/*
 * Loads a photo whose path arrives in the launching Intent, turns it upright (mirroring it too for
 * the non-default camera) and, on a worker thread, finds faces with an OpenCV LBP cascade on a
 * half-size grayscale copy. For each face it gets a gender class from Fish_gd, then draws a
 * rectangle, overlays and a tint into an RGBA Mat that shares bp's pixel layout. With two or more
 * faces it derives four scores from face and eye-pair geometry, then writes the picture back over
 * the source file. The worker talks to the UI thread only through Messages: textHandler switches
 * on arg1 (0 pairing type, 1 huanjing/pipei, 2 qimi/yanzhi, 9 animation tick, 10 finish), and
 * barhandler adds 20 to the progress bar for arg1 1. A ticker thread posts arg1 9 every 500 ms
 * while active is true; onDestroy and the file-writer thread share bp_saved under the activity's
 * monitor so bp is recycled once.
 */
package com.example.testopencv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;
import org.bytedeco.javacpp.opencv_objdetect;

public class LodingActivity extends Activity 
{
	
	//计算函数运行时间
	long hanshust,hanshuov;
	
	//线程是否存活
	boolean active=true;
	//the writer thread is done with bp; whichever of onDestroy and the writer comes last recycles it
	boolean bp_saved;
	
	/*
	 * 图片处理的几个重要参数
	 */
	private ImageView loadimage;
	/**
	 * Created on the main thread with no Looper argument, so its callback runs on the UI thread;
	 * the worker and ticker threads only post to it and never touch views directly.
	 */
	private Handler textHandler;
	Intent mIntent;
	LinearLayout fenxill;
	LinearLayout uploadll;
	private TextView fenxiTextView;
	TextView wanmingTextView;
	//加进度条
	private ProgressBar mBar;
	Handler barhandler;
	//评论
	TextView commentTextView;
	//分数
	TextView scordsTextView;
	
	//资源显示
	GridView gridView;
	//分享
	ImageButton shareButton;
	//传给分享的文字格式化整合
	String sharetextString;
	//处理前后的bitmap
	Bitmap bp,gray;
	/**
	 * Holds at most 3 streams; plays the completion sound in the arg1 10 branch and is released in
	 * onDestroy.
	 */
	SoundPool waterSound;
	/**
	 * RGBA Mat built from bp's pixels; every drawing step writes here, and the result is copied
	 * back into bp before saving.
	 */
	opencv_core.Mat mmat;
	/**
	 * Full-size single-channel gray copy of mmat; per-face gender crops are cut from it.
	 */
	opencv_core.Mat mat_proc;
	/**
	 * Gray image scaled by scale; both face and eye-pair detection run on it, so their rectangles
	 * are in its coordinates.
	 */
	opencv_core.Mat mat_small;
	/**
	 * Holds the face cascade first and is later replaced by the eye-pair cascade for each face.
	 */
	private opencv_objdetect.CascadeClassifier mCascade; 
	
	File cascadeDir;
	File cascadeFile;
	
	//绑定服务的变量
	 ServiceConnection mconn;
	
    boolean mBound=false;
  
	String bmp_pathString;	
	/**
	 * Text shown in fenxiTextView; the arg1 0, 1 and 2 branches append to it, and the arg1 9 tick
	 * redraws it with or without a trailing bar.
	 */
	String resultsString;
	
	
	
	//朋友列表
	List<opencv_core.Rect> rennianList;
	
	/**
	 * Factor between mat_small and the full image; small-image rectangles are divided by it, e.g.
	 * x 150 becomes 300 at 0.5.
	 */
	float scale;
	
	//参数
	int human1[];
	/**
	 * Slot 0 of human1 and human2 holds the gender result of faces 0 and 1; both start at 0 from
	 * array creation, and the final message compares them.
	 */
	int human2[];
	//分数
	int huanjing_all,pipei_all,qimi_all,yanzhi_all;
	//恋爱类型
	int lianai_type_all;
	/**
	 * Truncated average of the four scores, e.g. 97, 95, 100 and 98 give (int)(0.25*390) = 97.
	 */
	int scords;
	
	
	//链表
	LinkedList<Integer> firstList;
	LinkedList<Integer> secondList;
	
	/**
	 * Copies a raw resource into the app's files directory under filename in 4096-byte chunks,
	 * overwriting any earlier copy, and returns the absolute path so native code can open it by
	 * name; a copy exception is only printed, and the path is still returned.
	 */
	public static String get_modelpath(Context mcontext, int raw,String filename)
	{
		//输出文件
		File modedir=mcontext.getFilesDir();
		//在应用私有目录生成文件
		File modefile=new File(modedir, filename );
		modefile.setWritable(true);
		modefile.setReadable(true);
		try {
			InputStream is=mcontext.getResources().openRawResource(raw);
			FileOutputStream fo=new FileOutputStream(modefile);
			
            	byte[] buffer = new byte[4096];
            	int bytesRead;
            	
            	 while(true)
            	{
                	 bytesRead = is.read(buffer);
                	 
                	 // read returns -1 at end of stream; writing only bytesRead bytes keeps the
                	 // last partial chunk from adding stale buffer bytes.
                	 if( bytesRead==-1 )
                		 break;
                	 
                	 fo.write(buffer, 0, bytesRead);   
            	}
			
		
			
			is.close();
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println( ""+modefile.getAbsoluteFile());
		return modefile.getAbsolutePath();	
	}

	/**
	 * Order matters: handlers are built before either thread starts because both threads post to
	 * them at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loding);
		
		fenxill=(LinearLayout)findViewById(R.id.fenxill);
		fenxiTextView=(TextView)fenxill.findViewById(R.id.fenxitext);
		wanmingTextView=(TextView)findViewById(R.id.wanmingtext);
		scordsTextView=(TextView)findViewById(R.id.scordstext);
		commentTextView=(TextView)findViewById(R.id.commenttext);
		shareButton=(ImageButton)findViewById(R.id.sharebutton);
		
		//初始化变量
		firstList=new LinkedList<Integer>();
		secondList=new LinkedList<Integer>();
		human1=new int[5];
		human2=new int[5];
		
		mBar = (ProgressBar) findViewById(R.id.progressBar1);
		resultsString="C:/Program Files/Microsoft Visual Studio";

		//gridview
		gridView=(GridView)findViewById(R.id.gridView);
		
		//	读取提示音
		waterSound=new SoundPool(3,AudioManager.STREAM_MUSIC, 0);
		// load is asynchronous; the returned ID is captured by the handler callback and played
		// only when the arg1 10 message arrives.
		int soundID=waterSound.load(LodingActivity.this, R.raw.complete, 1);
		
	
		//	分享按钮
		shareButton.setOnClickListener(new View.OnClickListener() 
		{  
            @Override  
            public void onClick(View v) {  
            // Both values are set before the button can be pressed, since the button becomes
            // visible only in the arg1 10 branch, after bmp_pathString and sharetextString are
            // filled.
            showShare(LodingActivity.this, bmp_pathString,sharetextString);
            }  
		});
				
		//消息处理者	处理各种消息
		textHandler=new Handler(new android.os.Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) 
			{
				System.out.println("");
			
				//恋爱类型
				if(msg.arg1==0)
				{
					System.out.println("");	
					
					// arg2 comes from the face count: 0 for no face, 1 for one face, 2 when faces
					// 0 and 1 share a gender result, and 3 when they differ, which appends
					// nothing.
					switch (msg.arg2) {
					case 0:
						resultsString=resultsString+"\n恋爱类型:无人恋";
						break;

					case 1:
						resultsString=resultsString+"\n恋爱类型:人鬼恋";
						break;
					case 2:
						resultsString=resultsString+"\n恋爱类型:同性恋";
						break;
					case 3:
						resultsString=resultsString+"";
						break;
					
					default:
						break;
					}
					
					System.out.println(resultsString);
					fenxiTextView.setText(resultsString);
				}
				
				//得到环境和匹配
				if(msg.arg1==1)
				{
					System.out.println("");				
			
					
					Bundle mBundle;
					mBundle=msg.getData();
					int huanjing=mBundle.getInt("huanjing");
					int pipei=mBundle.getInt("pipei");
					resultsString=resultsString+""+Integer.toString(huanjing);
					resultsString=resultsString+""+Integer.toString(pipei);
					fenxiTextView.setText(resultsString);
				}
			
				//得到气密和颜值
				if(msg.arg1==2)
				{
					System.out.println("");				
					Bundle mBundle;
					mBundle=msg.getData();
					int qimi=mBundle.getInt("qimi");
					int yanzhi=mBundle.getInt("yanzhi");
					resultsString=resultsString+""+Integer.toString(qimi);
					resultsString=resultsString+""+Integer.toString(yanzhi)+"";
					fenxiTextView.setText(resultsString);
				}
				
				//完成信息
				if(msg.arg1==10)
				{
					
					//播放提示音
					waterSound.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
				
					System.out.println("");
					loadimage.setImageBitmap(bp);
					

					fenxiTextView.setVisibility(View.GONE);
					wanmingTextView.setVisibility(View.GONE);
					mBar.setVisibility(View.GONE);

					// Each map pairs an "image" drawable ID with its score as "text" for
					// MyAdapter, in the order huanjing, pipei, qimi, yanzhi. Scores are left at 0
					// when fewer than two faces were found.
					ArrayList<HashMap<String,Object>> arrayList=new ArrayList<HashMap<String,Object>>();
					
					HashMap<String ,Object> hashMap1=new HashMap<String, Object>();
					hashMap1.put("image", R.drawable.item_huanjing_32px);
					hashMap1.put("text", ""+huanjing_all);
					arrayList.add(hashMap1);
					
					HashMap<String ,Object> hashMap2=new HashMap<String, Object>();
					hashMap2.put("image", R.drawable.item_pipei_32px);
					hashMap2.put("text", ""+pipei_all);
					arrayList.add(hashMap2);

					HashMap<String ,Object> hashMap3=new HashMap<String, Object>();
					hashMap3.put("image", R.drawable.item_qimi_32px);
					hashMap3.put("text", ""+qimi_all);
					arrayList.add(hashMap3);

					HashMap<String ,Object> hashMap4=new HashMap<String, Object>();
					hashMap4.put("image", R.drawable.item_yanzhi_32px);
					hashMap4.put("text", ""+yanzhi_all);
					arrayList.add(hashMap4);

					
					scords=(int)(0.25*(yanzhi_all+pipei_all+huanjing_all+qimi_all));
					
					//评论区域
					Random mrRandom=new Random();
					// nextInt(n) gives 0 to n-1, so any entry of PicComment.COMMENT_LIST can be
					// picked; an empty list would make nextInt throw.
					int index=mrRandom.nextInt(PicComment.COMMENT_LIST.length);
					String comment_text=""+PicComment.COMMENT_LIST[index];
					//创建自定义适配器
					MyAdapter myAdapter=new MyAdapter(arrayList,LodingActivity.this);
					gridView.setAdapter(myAdapter);
					
					shareButton.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
					loadimage.setVisibility(View.VISIBLE);
					scordsTextView.setVisibility(View.VISIBLE);
					scordsTextView.setText(""+scords);
					commentTextView.setVisibility(View.VISIBLE);
					
					commentTextView.setText(comment_text);
					// Numbers are joined with empty separators, e.g. 97, 97, 95, 100, 98 give
					// "97979510098".
					sharetextString=""+Integer.toString(scords)+""+Integer.toString(huanjing_all)+""+Integer.toString(pipei_all)+""+Integer.toString(qimi_all)+""+Integer.toString(yanzhi_all)+"";
				}

				//烦人的省略号
				if(msg.arg1==9)
				{
					// arg2 flips on every tick, so the bar suffix blinks with a 1-second period.
					if(msg.arg2==1)
					{
						fenxiTextView.setText(resultsString+"|");
					}
					else if(msg.arg2==0)
					{
						fenxiTextView.setText(resultsString);
					}
					String s="";
					// Loop count msg.what runs 0 to 3, following the ticker's j%4 cycle.
					for(int i=0;i<msg.what;i++)
						s=s+"";
					wanmingTextView.setText(""+s);		
				}
				
				
				// Returning false lets Handler.handleMessage run after this callback as well.
				return false;
			}
		});
		
		//烦人keep getting
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				int i=0;
				int j=0;
			
				// Stops within about one sleep after onDestroy clears active.
				while(active)
					{
					Message shumsg=new Message();
					shumsg.arg1=9;
					if(i%2==0)
						shumsg.arg2=1;
					else
						shumsg.arg2=0;
					
					if(j%4==0)
						shumsg.what=0;
					else if(j%4==1)
						shumsg.what=1;
					else if(j%4==2)
						shumsg.what=2;
					else 
						shumsg.what=3;
					
					//提交消息
					textHandler.sendMessage(shumsg);
					
					
					//间隔
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					i++;
					j++;
					
					if(i==100)
					{
						i=0;
					}
					if(j==100)
					{
						j=0;
					}
					}
				
			}
		}).start();
		
		
		//处理进度条的handler
		barhandler=new Handler(new android.os.Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) 
			{
				// The worker sends four such messages plus one per face, e.g. one face gives 5 ×
				// 20 = 100.
				if(msg.arg1==1)
				{
					mBar.incrementProgressBy(20);
				}
				
				return false;
			}
			
			
		});	
		
		
		//线程一 opencv算法 耗时操作
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				//得到文件名
				mIntent=getIntent();
				bmp_pathString=mIntent.getStringExtra("jpgpath");
				//得到拍摄类型
				int cameraposition=mIntent.getIntExtra("camera_jt", 1);
				
				//得到原来的bitmap
				bp=BitmapFactory.decodeFile(bmp_pathString);
				
				//对bp进行变更
				//判断摄像头
				if(cameraposition==1)
					bp=adjustPhotoRotation(bp,90);
				else 
				{
					bp=adjustPhotoRotation(bp, -90);
					bp=convertBmp(bp);
				}
				Message barmsgMessage=new Message();
				barmsgMessage.arg1=1;
				barhandler.sendMessage(barmsgMessage);
				System.out.println(""+ bp.getWidth()+" "+bp.getHeight());
				
				System.out.println("");

				 //图片处理	
				opencv_core.IplImage mipl=opencv_core.IplImage.create(bp.getWidth(), bp.getHeight(), opencv_core.IPL_DEPTH_8U, 4); 
				bp.copyPixelsToBuffer(mipl.createBuffer());
				
				System.out.println(""+mipl.width()+" "+mipl.height());
				
				System.out.println("");
				
				mmat=new opencv_core.Mat(mipl);					
				System.out.println(""+mmat.cols()+" "+mmat.rows()+" "+mmat.depth()+" "+mmat.type());
				
				mat_proc=new opencv_core.Mat(mmat.size(), opencv_core.CV_8UC1);
				System.out.println("");
				
			
				// Treats the first three channels as R, G, B and drops the fourth, giving one gray
				// channel.
				opencv_imgproc.cvtColor(mmat, mat_proc, opencv_imgproc.CV_RGB2GRAY);
				System.out.println(""+mat_proc.cols()+" "+mat_proc.rows()+" "+mat_proc.depth()+" "+mat_proc.type());
			
				scale=0.5f;
				// Truncates each side, e.g. 1080×1920 becomes 540×960.
				opencv_core.Size small_size=new opencv_core.Size((int)(mat_proc.cols()*scale), (int)(mat_proc.rows()*scale));
				System.out.println("");
				
				mat_small=new opencv_core.Mat(small_size,opencv_core.CV_8UC1);
				Message barmsgMessage1=new Message();
				barmsgMessage1.arg1=1;
				barhandler.sendMessage(barmsgMessage1);
				
				opencv_imgproc.resize(mat_proc,mat_small,small_size);
				System.out.println(""+mat_small.cols()+" "+mat_small.rows()+" "+mat_small.depth()+" "+mat_small.type());
				System.out.println("");
				
				  //Loading classifier data  装入定位文件
					
					Log.i("1","nimenhao");
			      // The cascade XML is copied to a private file because CascadeClassifier loads it
			      // by path.
			      String classfier_path=get_classifierpath(LodingActivity.this, R.raw.lbpcascade_frontalface, "lbpcascade_frontalface.xml");
		      mCascade=new opencv_objdetect.CascadeClassifier(classfier_path);
		      System.out.println("");
		      	    	
			rennianList=new LinkedList<opencv_core.Rect>();
			opencv_core.Rect relianlist=new opencv_core.Rect();
			System.out.println("初始化人脸个数："+relianlist.capacity());
			
			try {
				hanshust=System.currentTimeMillis();	
				/*This function returns a sequence of detected objects*/  

				//mCascade.detectMultiScale允许调整的参数以及单位是像素
				mCascade.detectMultiScale(mat_small, relianlist,1.1,2,opencv_objdetect.CV_HAAR_SCALE_IMAGE,new opencv_core.Size(200, 200),new opencv_core.Size(700, 700));
				
				System.out.println(""+"参数relianlist"+relianlist.position(0).width()+" "+relianlist.position(0).height());
				
				hanshuov=System.currentTimeMillis();
				System.out.println(""+"函数运行时间： "+(hanshuov-hanshust)+"");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("");
			}
			
			//第一个矩形宽度为0表示没有检测到人脸
			int facenum=0;
			// A zero width on the first rectangle is taken as "no face"; otherwise capacity() of
			// the native Rect array is the count. position(k) moves relianlist's own index and
			// returns the same object, so any Rect obtained this way reflects element k only until
			// the next position call.
			if(relianlist.position(0).width()==0)
				facenum=0;
			else
				facenum=relianlist.capacity();
			
		
			System.out.println(""+facenum+"");
			
			//循环输出
			for(int k=0;k<facenum;k++)
			{
				System.out.println(""+Integer.toString(k)+""+relianlist.position(k).width()+" "+relianlist.position(k).height());
			}
			
			Message barmsgMessage2=new Message();
			barmsgMessage2.arg1=1;
			barhandler.sendMessage(barmsgMessage2);
			
			String fenxiString=" ";
			
			for(int i=0;i<facenum;i++)
			{
				

				//这个矩形是基于小尺度图的  需要将其缩放到大尺度 进行剪切才能从小图 映像到大图	
				opencv_core.Rect faceRect_small=relianlist.position(i);
				
                System.out.println(""+faceRect_small.width()+" height:"+faceRect_small.height());
			    
                
				
				 
                // Maps the small-image rectangle back to full size, e.g. small (150, 80, 200, 200)
                // becomes (300, 160, 400, 400).
                int x=(int)(faceRect_small.x()/scale);
        		int y=(int)(faceRect_small.y()/scale);
        		int w=(int)(faceRect_small.width()/scale);
        		int h=(int)(faceRect_small.height()/scale);
        		opencv_core.Rect faceRect_normal=new opencv_core.Rect(x,y,w,h);
        		
        		System.out.println("hehe2");
				//	加入性别
				String modelpath=get_modelpath(LodingActivity.this, R.raw.sexmodel3, "sexmodel3.txt");
        		System.out.println(""+modelpath);
        		
        		Fish_gd mfish=new Fish_gd();
        		
				// ROI of the full-size gray image covering the face; it shares data with mat_proc.
				opencv_core.Mat mat_gender=new opencv_core.Mat(mat_proc,faceRect_normal);
				System.out.println("mat_gender:"+"width:"+mat_gender.cols()+" height:"+mat_gender.rows());
				//性别分类
				
				Bitmap sex_bp=null;
				// A result of 1 selects the woman_biaozhi marker and 0 selects man_biaozhi; any
				// other value leaves sex_bp null.
				int gender_int=mfish.get_gdclass(bmp_pathString,modelpath, mat_gender);
				//	0 1  注意对应 
				
				//给恋爱问题赋值
				
				if (gender_int==1) 
				{
					System.out.println("");	
					fenxiString=fenxiString+""+Integer.toString(i)+"";
					sex_bp=BitmapFactory.decodeResource(getResources(), R.drawable.woman_biaozhi);	
				}
				else if (gender_int==0)
				{
					System.out.println("");
					fenxiString=fenxiString+""+Integer.toString(i)+"";
					sex_bp=BitmapFactory.decodeResource(getResources(), R.drawable.man_biaozhi);
				}
				
				// Only faces 0 and 1 are kept for the pairing comparison; later faces affect only
				// the drawing.
				if(i==0)
				{
					human1[0]=gender_int;
				}
				
				if(i==1)
				{
					human2[0]=gender_int;
				}
                

				System.out.println("hehe1");
				//*****************对原图绘制蒙版下层
				//表示男女
					
				
				//显示结果
				opencv_core.rectangle(mmat, faceRect_normal.tl(),faceRect_normal.br(), new opencv_core.Scalar(0,255,0,255),5,0,0);
				Message barmsgMessage3=new Message();
				barmsgMessage3.arg1=1;
				barhandler.sendMessage(barmsgMessage3);
				
				System.out.println("");
				//第一个蒙版
				Bitmap tsydBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.tsyd_red); 
				//   使用图形处理 
				opencv_core.Mat tsydMat=new opencv_core.Mat(tsydBitmap.getHeight(), tsydBitmap.getWidth(),opencv_core.CV_8UC4);
				
				tsydBitmap.copyPixelsToBuffer(tsydMat.createBuffer());

				//选取 
				opencv_core.Mat tsydROI=new opencv_core.Mat(mmat, new opencv_core.Range(0, tsydMat.rows()), new opencv_core.Range((int)(0.5*(mmat.cols()-tsydMat.cols())), (int)(0.5*(mmat.cols()+tsydMat.cols()))));
				// The ROI has the same size and type as tsydMat, so copyTo writes straight into
				// mmat's memory instead of reallocating the header.
				tsydMat.copyTo(tsydROI);
					
				//对原图进行裁剪框选
				
				//合并  不一定非常精确	
				opencv_core.Mat sexMat=new opencv_core.Mat(sex_bp.getHeight(), sex_bp.getWidth(), opencv_core.CV_8UC4);				
				sex_bp.copyPixelsToBuffer(sexMat.createBuffer());
				
				System.out.println("");
				System.out.println("");		
				// The gender marker's top-left corner sits on the face's full-size top-left (x,
				// y).
				opencv_core.Mat sexROI=new opencv_core.Mat(mmat, new opencv_core.Range(y,(y+sexMat.rows())),new opencv_core.Range(x,(x+sexMat.cols())));
				sexMat.copyTo( sexROI);
				
						
				System.out.println("");
				
				
				// The clone is the unchanged source because addWeighted writes its result into
				// mmat itself.
				opencv_core.Mat copymmat=mmat.clone();
				//增加一个变量  对原图进行复制  加权融合
				opencv_core.Mat colormat=new opencv_core.Mat(mmat.size(),mmat.type(),new opencv_core.Scalar(255,0,0,255));
				// dst = copy + 0.1×colormat, saturated at 255: each face raises the first channel
				// and alpha by about 25.
				opencv_core.addWeighted(copymmat,1, colormat, 0.1, 0, mmat);	
			}
		
			//最后一次
			Message msg=new Message();
			// The pairing message is sent once, after all faces; arg2 stays 0 unless a branch sets
			// it.
			msg.arg1=0;
			
			//无人
			if(facenum==0)
			{
				msg.arg2=0;
			}
			
			if(facenum==1)
			{
				msg.arg2=1;
			}
			
			if(facenum>1)
			{	//同性
				if(human1[0]==human2[0])
				{
					msg.arg2=2;
					lianai_type_all=0;
				}
				//异性
				if(human1[0]!=human2[0])
				{
					msg.arg2=3;
					lianai_type_all=1;
				}
			}
		
			textHandler.sendMessage(msg);
			
			
			//恋人大于1
			if(facenum>1)
			{
					//比例
					double x_dis=(double)Math.abs(relianlist.position(0).width())/mat_small.cols();
					System.out.println(""+relianlist.position(0).width()+" "+mat_small.cols()+" "+x_dis);
					
					double y_dis=(double)Math.abs(relianlist.position(0).y()-relianlist.position(1).y())/relianlist.position(0).height();
					System.out.println(""+relianlist.position(0).y()+" "+relianlist.position(1).y()+" "+relianlist.position(0).height()+" "+y_dis);
					
					
					System.out.println(""+x_dis+""+y_dis);
					
					
					int huanjing=(int) (x_dis*100+60);
					if(huanjing>100)
						huanjing=100;
					int pipei=(int) (y_dis*100+85);
					if(pipei>100)
						pipei=100;
					
					//全局变量
					huanjing_all=huanjing;
					pipei_all=pipei;
					
					//pipei 和huanjing
					System.out.println(""+huanjing+" "+"pipei:"+pipei);
					
					Message head_msg=new Message();
					head_msg.arg1=1;
					Bundle mbundle=new Bundle();
					mbundle.putInt("huanjing", huanjing);
					mbundle.putInt("pipei", pipei);
					head_msg.setData(mbundle);
					textHandler.sendMessage(head_msg);
					
					System.out.println("");
				
					System.out.println("参数huanjing :"+huanjing+" "+pipei);
					
				}
				
				Message barmsgMessage3=new Message();
				barmsgMessage3.arg1=1;
				barhandler.sendMessage(barmsgMessage3);
				
				// These stay 0 when no eye pair is found in face 0 or face 1, which feeds zeros
				// into the qimi and yanzhi formulas.
				int eye1_h=0; int eye1_x=0;int eye2_h=0;int eye2_x=0;   
				opencv_core.Rect eyeList=new opencv_core.Rect();
				
				if(facenum>1)
				{
				//	人脸区域进行精细识别
					for(int i=0;i<facenum;i++)
				{
					//得到人脸小矩形
					opencv_core.Rect faceRect_small=relianlist.position(i);

					//yan jing de quyu
					//计算人脸小矩形部分的Rect
					opencv_core.Mat faceMat=new opencv_core.Mat(mat_small, faceRect_small);
					
					// Only the upper half of the face is searched for the eye pair.
					opencv_core.Mat eyeMat=faceMat.rowRange(new opencv_core.Range(0, (int)(faceMat.rows()*0.5)));
					
					System.out.println(""+eyeMat.cols()+" "+eyeMat.rows());
					
					//现在无法判断 加载眼睛文件
					String eyeclassfier_path=get_classifierpath(LodingActivity.this, R.raw.haarcascade_mcs_eyepair_small, "haarcascade_mcs_eyepair_small.xml");
					//原来的人脸检测器已经去掉 
			    mCascade=new opencv_objdetect.CascadeClassifier(eyeclassfier_path);
			    mCascade.detectMultiScale(eyeMat, eyeList);
			    	
			    System.out.println(""+eyeList.position(0).width()+" "+eyeList.position(0).height());

				int eyenum=0;
				// Same empty-result rule as for faces: a zero width on the first rectangle means
				// none found.
				if(eyeList.position(0).width()==0)
					eyenum=0;
				else
					eyenum=eyeList.capacity();
				fenxiString=fenxiString+Integer.toString(eyenum)+"";
				System.out.println(""+i+""+eyenum+"");
				
				
				//找到眼睛的数目是0  或其他 为了显示
				
				
				for(int j=0;j<eyenum;j++)
				{
					opencv_core.Rect eyeRect_small=eyeList.position(j);
					//计算回原矩阵
					
						
					if( (j==0)&(i==0))
					{
						//得到眼睲高度
						eye1_h=eyeRect_small.height();
						
						eye1_x=eyeRect_small.x()+faceRect_small.x();
					}
					
					if( (j==0)&(i==1))
					{
						eye2_h=eyeRect_small.height();
						eye2_x=eyeRect_small.x()+faceRect_small.x();
					}
				
				}

				}	
				}
				
				if(facenum>1)
				{
					//***************     眼睛宽度距离!!!!!!
					//eye_dis 眼睛X轴距离
					double eye_dis=(double)Math.abs(eye1_x-eye2_x)/relianlist.position(0).width();
					double eye_big=(double) eye1_h/Math.abs(relianlist.position(0).height()) +(double) eye2_h/Math.abs(relianlist.position(1).height());
					
					
					System.out.println(""+eye1_x+" "+eye2_x+" "+(eye1_x-eye2_x)+" "+relianlist.position(0).width()+" "+eye1_h+" "+relianlist.position(0).height());
					
					System.out.println(""+eye_dis+""+eye_big);
	
					int qimi=(int)(eye_dis*100);
					if(qimi>100)
						qimi=100;
					
					int yanzhi=(int) (eye_big*100+78);	
					if(yanzhi>100)
						yanzhi=100;
					//全局变量
					qimi_all=qimi;
					yanzhi_all=yanzhi;
					System.out.println(""+qimi+""+yanzhi);
					
					Message eyeMessage=new Message();
					eyeMessage.arg1=2;
					Bundle eyeBundle=new Bundle();
					eyeBundle.putInt("qimi", qimi);
					eyeBundle.putInt("yanzhi",yanzhi);
					
					eyeMessage.setData(eyeBundle);
					textHandler.sendMessage(eyeMessage);
					
				}
			
				//对已经画完的Bitmap进行写入文件操作
				bp.copyPixelsFromBuffer(mmat.createBuffer());
				
				// Writer thread: overwrites the source JPEG at quality 100, then marks bp as done
				// under the activity's monitor; if onDestroy already ran, bp is recycled here,
				// otherwise onDestroy recycles it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						FileOutputStream fos;
						try {
							fos = new FileOutputStream(bmp_pathString);
							
							bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						System.out.println(""+bmp_pathString);
						synchronized (LodingActivity.this) {
							bp_saved=true;
							if(!active)
								bp.recycle();
						}
					}
				}).start();
				//成功的布局
				Message tpMessage=new Message();
				// Sent right after the writer starts, without waiting for the file to be written.
				tpMessage.arg1=10;				
				textHandler.sendMessage(tpMessage);				
				System.out.println("");
				
			   					
			}
		}).start();
		
		// Safe to assign after the threads start: the arg1 10 branch that uses it runs on the UI
		// thread, which cannot handle messages until onCreate returns.
		loadimage=(ImageView)findViewById(R.id.loadimg);
		System.out.println("已经到了世界尽头");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loding, menu);
		// Returning true shows the menu inflated from R.menu.loding.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * These lifecycle overrides only log; the work lives in onCreate and onDestroy.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("线程activity restart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("线程activity start");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("线程activity resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("线程activity pause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("线程activity stop");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("线程activity destroy");
		// Uses the same monitor as the writer thread: bp is recycled here only if the writer has
		// finished. Clearing active also ends the ticker loop.
		synchronized (this) {
		//bp逆
		if(bp_saved)
			bp.recycle();
		//使线程失效
		active=false;
		}
		// Frees the sound pool loaded in onCreate.
		waterSound.release();
	}


	/**
	 * Initializes ShareSDK on every call, then opens the one-key share dialog with showString as
	 * the text and the processed file at bmp_pathString as the image.
	 */
	private void showShare(Context mContext,String imgpath,String showString)
	{

		 ShareSDK.initSDK(mContext);   
		 OnekeyShare oks = new OnekeyShare();  
		 oks.disableSSOWhenAuthorize();
		 oks.setTitle(getString(R.string.share));
		 oks.setTitleUrl("http://sharesdk.cn"); //分享的网络地址
		 // text是分享文本
		 oks.setText(showString);
		 //imgpath为本地sdcad图片路径
		 oks.setImagePath(bmp_pathString);  
		 oks.setUrl("http://sharesdk.cn");  
		    // comment是我对这条分享的评论
		 oks.setComment("我是测试评论文本");  
		   // site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));  
		 oks.setSiteUrl("http://sharesdk.cn");  
		 oks.show(mContext);  
		 
	}
	
	public Bitmap convertBmp(Bitmap bmp)
	{  
		int w=bmp.getWidth();
		int h=bmp.getHeight();

		Matrix matrix=new Matrix();
		// Scaling x by −1 mirrors the image horizontally; createBitmap moves the result back to
		// the origin.
		matrix.postScale(-1,1); 
		//调整图片
		return Bitmap.createBitmap(bmp,0,0,w,h,matrix,true);
	}

	/**
	 * 调整图片 旋转
	 */
	public static Bitmap adjustPhotoRotation( Bitmap bm, int orientationDegree) {

        // Rotating around the centre and passing the matrix to createBitmap gives a bitmap of the
        // rotated size, so 90 degrees turns 1920×1080 into 1080×1920; returns null if memory runs
        // out.
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
                (float) bm.getHeight() / 2);
        try {
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
        }
        return null;
    }
	
	 /**
	  * Same chunked raw-resource copy as get_modelpath, but into the private directory from
	  * getDir("cascade"); returns the file's absolute path for CascadeClassifier.
	  */
	 static String get_classifierpath(Context mContext,int raw,String filename)
		{
			File cascadeFile = null;
	        File cascadeDir;
			try {
	            	
	        		//在raw中得到classifier文件
	        	
	        		InputStream is = mContext.getResources().openRawResource(raw);
	            	//建立一个临时文件夹
	        		cascadeDir = mContext.getDir("cascade", Context.MODE_PRIVATE);
	        		//建立输出路径文件   xml
	            	cascadeFile = new File(cascadeDir, filename);
	            	//创建文件输出流
	            	FileOutputStream os = new FileOutputStream(cascadeFile);
	            	byte[] buffer = new byte[4096];
	            	int bytesRead;
	            	//将该文件输出到 /data/data 下面
	            	
	            	 while(true)
	            	{
	                	 bytesRead = is.read(buffer);
	                	 
	                	 if( bytesRead==-1 )
	                		 break;
	                	 
	                	 os.write(buffer, 0, bytesRead);   
	            	}
	            	
	            	is.close();
	            	os.close();
	            	
	           } 
			catch (Exception e) 
			{
	              e.printStackTrace();
	       }
		
			return  cascadeFile.getAbsolutePath();
		
		}  
	 
	
}
