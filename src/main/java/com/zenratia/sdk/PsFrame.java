package com.zenratia.sdk;

import java.nio.ByteBuffer;

public class PsFrame {
    private final static String TAG = "PsFrame";

    /**
     * PixelFormat used by PsFrame
     * \ingroup Frame
     */
    public enum PixelFormat{
        PixelFormatDepthMM16,	// Pixel Format : DEPTH MM 16
        PixelFormatGray16,		// Pixel Format : GRAY 16
        PixelFormatGray8,		// Pixel Format : GRAY 8
        PixelFormatRGB888,		// Pixel Format : RGB 888 for 24 bits
        PixelFormatBGR888,		// Pixel Format : BGR 888 for 24 bits
        PixelFormatRGBA8888,	// Pixel Format : RGBA 8888 for 32 bits
    }

    /**
     * DataType used to set the data transfer type
     * \ingroup InputOutputFunctions
     */
    public enum DataType{
        DATA_TYPE_DEPTH_30,		        // Data Type : Depth Frame Only
        DATA_TYPE_IR_30, 		        // Data Type : IR Frame Only
        DATA_TYPE_RGB_30, 		        // Data Type : RGB Frame Only
        DATA_TYPE_DEPTH_RGB_30, 	    // Data Type : Depth frame and RGB frame together
        DATA_TYPE_DEPTH_IR_30, 	        // Data Type : Depth frame and IR frame together
        DATA_TYPE_IR_RGB_30, 	        // Data Type : IR frame and RGB frame together
        DATA_TYPE_DEPTH_IR_RGB_30, 	    // Data Type : Depth frame, IR frame and RGB frame together
        DATA_TYPE_DEPTH_60,             // Data Type : Depth Frame Only
        DATA_TYPE_IR_60,                // Data Type : IR Frame Only
        DATA_TYPE_DEPTH_IR_15_RGB_30,   // Data Type : Depth Frame and IR Frame Only (not same time) Depth@15,IR@15 RGB@30
    }

    /**
     * FrameType used to describe the Frame Type
     * \ingroup Frame
     */
    public enum FrameType{
        DepthFrame,	            // Depth Frame Type. For PixelFormatDepthMM16
        IRFrame,		        // IR Frame Type. For PixelFormatGray16
        GrayFrame,		        // Gray Frame Type. For PixelFormatGray8
        RGBFrame,		        // RGB Frame Type. For PixelFormatRGB8 or PixelFormatBGR8
        MappedRGBFrame,	        // Mapped RGB Frame Type. For changeDepthImageTo
        MappedDepthFrame,	    // Mapped Depth Frame Type. For changeRGBImageTo
        MappedIRFrame,          // Mapped IR Frame Type For changeRGBImageTo
        RawDepthFrame,		    // Raw Frame Type For PixelFormatDepthMM16
        ConfidenceFrame,	    // Confidence Frame Type For PixelFormatGray8
        WDRDepthFrame,	   // Wide Dynamic Range Frame Type
    }

    /**
     * DepthRange used to set depth capture range. Note that different sensor types have different DepthRange.
     * \ingroup InputOutputFunctions
     */
    public enum DepthRange{
        NearRange,		 	    // Depth camera for Near Mid  Range
        MidRange,			     // Depth camera for Near Mid  Range
        FarRange,			     // Depth camera for Near Mid  Range
        XNearRange,		  	    // Depth camera for X Near Mid  Range
        XMidRange,			    // Depth camera for X Near Mid  Range
        XFarRange,			    // Depth camera for X Near Mid  Range
        XXNearRange,	       	// Depth camera for XX Near Mid  Range
        XXMidRange,		 	    // Depth camera for XX Near Mid  Range
        XXFarRange,		 	    // Depth camera for XX Near Mid  Range
    }

    public PsFrame()	{
    }
    public ByteBuffer frameData; 		//!< Frame Data
    public int height;                  //!< Frame Height
    public int width;                   //!< Frame Width
    public int dataLength;              //!< Frame Data Length
    public int frameIndex;              //!< Frame Index
    public long timeStamp; 		        //!< Time Stamp
    public int fps; 				    //!< Frame per seconds
    public int bytesPerPixel;		    //!< Bytes per Pixel
    public int frameType; 			    //!< Frame Type			@see ps_frame_type
    public int pixelFormat; 		    //!< Pixel Format		@see ps_pixel_format
}
