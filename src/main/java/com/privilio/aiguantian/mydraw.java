/*
 * Records drawing commands into fixed pools that are allocated once, so a frame can be rebuilt
 * without creating new objects. Each add method fills the next free slot of the pool for its kind,
 * then appends a (type code, slot index) pair to drawarray, which keeps all kinds in call order.
 * The type codes are 0 line, 1 rectangle, 2 ellipse, 3 arc, 4 text, 5 matrix, 6 path and 7 png.
 * When either the pool or drawarray is full, the command is silently dropped. clear() resets every
 * count so the same slots are overwritten next time.
 */
package com.privilio.aiguantian;

//把指令放在同一个数组里面

class mydraw
{
	public simpleoneclass simplearray[];
	/**
	 * Number of slots in use, which is also the index of the next free slot; the other _i counters
	 * work the same way.
	 */
	int simplearray_i=0;//数量

    public textoneclass textarray[];
	int textarray_i=0;//数量

	public matrixoneclass matrixarray[];
	int matrixarray_i=0;//数量

	public rectpngoneclass rectpngarray[];
	int rectpngarray_i=0;//数量

	pathoneclass patharray[];
	int patharray_i=0;//数量

	//每条指令占两个位置：类型，对应数组中的下标
	public int drawarray[];
	int drawarray_i=0;//数量
	

    public mydraw()
    {
		simplearray = new simpleoneclass[3000];
		for(int ii=0;ii<simplearray.length;ii++)
		{
		 	simplearray[ii] = new simpleoneclass(0,0,0,0,0,0,0,0,0,0);
		}
		
		textarray = new textoneclass[1000];
		for(int ii=0;ii<textarray.length;ii++)
		{
		 	textarray[ii] = new textoneclass(0,0,0,0,0,null);
		}
		
		matrixarray = new matrixoneclass[10];
		for(int ii=0;ii<matrixarray.length;ii++)
		{
		 	matrixarray[ii] = new matrixoneclass(0,0,0,0,0,0,0,0,0,null);
		}
		
		rectpngarray = new rectpngoneclass[10];
		for(int ii=0;ii<rectpngarray.length;ii++)
		{
		 	rectpngarray[ii] = new rectpngoneclass(0,0,null);
		}
		
		patharray = new pathoneclass[10];
		for(int ii=0;ii<patharray.length;ii++)
		{
		 	patharray[ii] = new pathoneclass(0,0,0,0,0,0,  0,0,0,0,0);
		}
		
		// 6000 ints hold 3000 pairs, the same as the 3000 slots of simplearray.
		drawarray = new int[6000];
	}
	
	int testaddx=0;
	
	/**
	 * Slot objects are kept and reused; only the counters go back to zero.
	 */
	public void clear()
	{
		// References held by used slots are dropped so the strings and byte arrays are not kept
		// alive by the pool; simple and path slots hold only numbers, so they need no such step.
		for(int i=0;i<textarray_i;i++)
		{
			textarray[i].text = null;
		}
		
		for(int i=0;i<rectpngarray_i;i++)
		{
			rectpngarray[i].pngfilename = null;
		}
		
		for(int i=0;i<matrixarray_i;i++)
		{
			matrixarray[i].data = null;
		}
		
		simplearray_i =		0;
		textarray_i = 		0;
		matrixarray_i = 	0;
		patharray_i =		0;
		drawarray_i = 		0;
		rectpngarray_i = 	0;
	}

    void Line( int x1,int y1,int x2,int y2, int width,int color,int style)
	{
		 
		// Stops once 3000 commands are recorded (3000*2 >= 6000), before writing past the end of
		// drawarray.
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(simplearray_i>=simplearray.length)
		{
			return;
		}
		// Line, Rectangle, Ellipse and Arc share simplearray and differ only in this type field
		// and the code stored in drawarray.
		simplearray[simplearray_i].type = 0;
		simplearray[simplearray_i].x1 = x1;
		simplearray[simplearray_i].y1 = y1;
		simplearray[simplearray_i].x2 = x2;
		simplearray[simplearray_i].y2 = y2;
		simplearray[simplearray_i].width = width;
		simplearray[simplearray_i].color = color;
		simplearray[simplearray_i].style = style;

		// Incremented first, so simplearray_i-1 below is the slot that was just filled.
		simplearray_i++;
		drawarray[drawarray_i*2+0]=0;
		drawarray[drawarray_i*2+1]=simplearray_i-1;
		drawarray_i++;
	}
	
	void Rectangle( int x1,int y1,int x2,int y2, int width,int color,int style)
	{
		 
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(simplearray_i>=simplearray.length)
		{
			return;
		}
		// hd1 and hd2 are not set here, so a reused slot keeps whatever values an earlier Arc left
		// in it.
		simplearray[simplearray_i].type = 1;
		simplearray[simplearray_i].x1 = x1;
		simplearray[simplearray_i].y1 = y1;
		simplearray[simplearray_i].x2 = x2;
		simplearray[simplearray_i].y2 = y2;
		simplearray[simplearray_i].width = width;
		simplearray[simplearray_i].color = color;
		simplearray[simplearray_i].style = style;

		simplearray_i++;
		drawarray[drawarray_i*2+0]=1;
		drawarray[drawarray_i*2+1]=simplearray_i-1;
		drawarray_i++;
	}
	
	void Ellipse( int x1,int y1,int x2,int y2, int width,int color,int style)//椭圆形
	{
		 
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(simplearray_i>=simplearray.length)
		{
			return;
		}
		simplearray[simplearray_i].type = 2;
		simplearray[simplearray_i].x1 = x1;
		simplearray[simplearray_i].y1 = y1;
		simplearray[simplearray_i].x2 = x2;
		simplearray[simplearray_i].y2 = y2;
		simplearray[simplearray_i].width = width;
		simplearray[simplearray_i].color = color;
		simplearray[simplearray_i].style = style;

		simplearray_i++;
		drawarray[drawarray_i*2+0]=2;
		drawarray[drawarray_i*2+1]=simplearray_i-1;
		drawarray_i++;
	}
	
	void Arc(int x1, int y1, int x2, int y2, float hd1, float hd2, int width,int color,int style)
	{
		 
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(simplearray_i>=simplearray.length)
		{
			return;
		}
		// hd1 and hd2 are stored only for arcs.
		simplearray[simplearray_i].type = 3;
		simplearray[simplearray_i].x1 = x1;
		simplearray[simplearray_i].y1 = y1;
		simplearray[simplearray_i].x2 = x2;
		simplearray[simplearray_i].y2 = y2;
		simplearray[simplearray_i].hd1 = hd1;
		simplearray[simplearray_i].hd2 = hd2;
		simplearray[simplearray_i].width = width;
		simplearray[simplearray_i].color = color;
		simplearray[simplearray_i].style = style;

		simplearray_i++;
		drawarray[drawarray_i*2+0]=3;
		drawarray[drawarray_i*2+1]=simplearray_i-1;
		drawarray_i++;
	}
	
	public void TextOut(int x1,int y1,int fontsize, int fontcolor,String text)
	{
		// Uses font type 0.
		TextOut(x1,y1,fontsize,fontcolor,0,text);
	}
	
	/**
	 * The string is stored by reference, not copied, and is released by clear().
	 */
	public void TextOut(int x1,int y1,int fontsize, int fontcolor,int fonttype,String text)
	{
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(textarray_i>=textarray.length)
		{
			return;
		}

		textarray[textarray_i].x1=x1;
		textarray[textarray_i].y1=y1;
		textarray[textarray_i].fontsize=fontsize;
		textarray[textarray_i].fontcolor=fontcolor;
		textarray[textarray_i].fonttype = fonttype;
		textarray[textarray_i].text=text;
		textarray_i++;
		drawarray[drawarray_i*2+0]=4;
		drawarray[drawarray_i*2+1]=textarray_i-1;
		drawarray_i++;
	}
	
	/**
	 * Only 10 png slots exist, so an 11th call before clear() is ignored.
	 */
	public void drawrectpng(float xf,float yf,String pngfilename)
	{
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(rectpngarray_i>=rectpngarray.length)
		{
			return;
		}

		rectpngarray[rectpngarray_i].xf=xf;
		rectpngarray[rectpngarray_i].yf=yf;
		rectpngarray[rectpngarray_i].pngfilename=pngfilename;
		rectpngarray_i++;
		drawarray[drawarray_i*2+0]=7;
		drawarray[drawarray_i*2+1]=rectpngarray_i-1;
		drawarray_i++;
	}
	
	/**
	 * The nine floats and the byte array are stored as given; the array reference is kept until
	 * clear().
	 */
	public void	drawmatrixpngdat(float f1,float f2,float f3,float f4,float f5,float f6,float f7,float f8,float f9,byte[] data)
	{
		 
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(matrixarray_i>=matrixarray.length)
		{
			return;
		}

		matrixarray[matrixarray_i].f1=f1;
		matrixarray[matrixarray_i].f2=f2;
		matrixarray[matrixarray_i].f3=f3;
		matrixarray[matrixarray_i].f4=f4;
		matrixarray[matrixarray_i].f5=f5;
		matrixarray[matrixarray_i].f6=f6;
		matrixarray[matrixarray_i].f7=f7;
		matrixarray[matrixarray_i].f8=f8;
		matrixarray[matrixarray_i].f9=f9;
		matrixarray[matrixarray_i].data=data;
		matrixarray_i++;
		drawarray[drawarray_i*2+0]=5;
		drawarray[drawarray_i*2+1]=matrixarray_i-1;
		drawarray_i++;
	}
	
    /**
     * Four points with stroke settings go to patharray, which also holds only 10 entries.
     */
    void Path(int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4,int width,int color,int style)
	{
		 
		if(drawarray_i*2>=drawarray.length)
		{
			return;
		}
		if(patharray_i>=patharray.length)
		{
			return;
		}
		patharray[patharray_i].x1 = x1;
		patharray[patharray_i].y1 = y1;
		patharray[patharray_i].x2 = x2;
		patharray[patharray_i].y2 = y2;
		patharray[patharray_i].x3 = x3;
		patharray[patharray_i].y3 = y3;
		patharray[patharray_i].x4 = x4;
		patharray[patharray_i].y4 = y4;
		
		patharray[patharray_i].width = width;
		patharray[patharray_i].color = color;
		patharray[patharray_i].style = style;

		patharray_i++;
		drawarray[drawarray_i*2+0]=6;
		drawarray[drawarray_i*2+1]=patharray_i-1;
		drawarray_i++;
	}
	
	public void addtestdat()
	{
	   
	}
	
}
