package androidx.cardview;

public final class R {
	
	private R() {
		
	}
	
    public static final class dimen {
		
		private dimen() {
			
		}
		
		public static final int cardview_default_elevation = 0x7f07005d;
		public static final int cardview_default_radius = 0x7f07005e;
		public static final int cardview_compat_inset_shadow = 0x7f07005c;
	}
    
    public static final class color {
		
		private color() {
			
		}
		
		public static final int cardview_dark_background = 0x7f060060;
		public static final int cardview_light_background = 0x7f060061;
		public static final int cardview_shadow_start_color = 0x7f060063;
		public static final int cardview_shadow_end_color = 0x7f060062;
	}
    
    public static final class style {
		
		private style() {
			
		}
		
		public static final int CardView = 0x7f1300e2;
		public static final int Base_CardView = 0x7f130018;
		public static final int CardView_Dark = 0x7f1300e3;
		public static final int CardView_Light = 0x7f1300e4;
	}
    
    public static final class styleable {
		
		private styleable() {
			
		}
		
		public static final int[] CardView = {
            android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor, R.attr.cardCornerRadius,
            R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, 0x7f0400c2,
            0x7f0400c3, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom,
            R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop, 0x7f04011d,
            0x7f04011e
        };
        public static final int CardView_android_minWidth = 0;    
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_cardBackgroundColor = 2;   
        public static final int CardView_cardCornerRadius = 3;    
        public static final int CardView_cardElevation = 4;   
        public static final int CardView_cardMaxElevation = 5;    
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardShadowColorEnd = 7;
        public static final int CardView_cardShadowColorStart = 8;
        public static final int CardView_cardUseCompatPadding = 9;    
        public static final int CardView_contentPadding = 10; 
        public static final int CardView_contentPaddingBottom = 11;   
        public static final int CardView_contentPaddingLeft = 12;  
        public static final int CardView_contentPaddingRight = 13; 
        public static final int CardView_contentPaddingTop = 14;
        public static final int CardView_cvMinHeight = 15;
        public static final int CardView_cvMinWidth = 16;
	}
    
    public static final class attr {
		
		private attr() {
			
		}
		
		public static final int cardBackgroundColor = 0x7f0400bd;
		public static final int cardCornerRadius = 0x7f0400be;
		public static final int cardElevation = 0x7f0400bf;
		public static final int cardMaxElevation = 0x7f0400c0;
		public static final int cardPreventCornerOverlap = 0x7f0400c1;
		public static final int cardUseCompatPadding = 0x7f0400c4;
		public static final int contentPadding = 0x7f04010b;
		public static final int contentPaddingBottom = 0x7f04010c;
		public static final int contentPaddingLeft = 0x7f04010d;
		public static final int contentPaddingRight = 0x7f04010e;
		public static final int contentPaddingTop = 0x7f04010f;
		public static final int cardViewStyle = 0x7f0400c5;
	}
}
