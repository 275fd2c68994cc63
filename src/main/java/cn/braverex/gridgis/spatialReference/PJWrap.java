/*
 * Holds a native projection handle built from a definition string, converting point arrays into
 * another handle's system; cleanup is delegated to native finalize0.
 */
package cn.braverex.gridgis.spatialReference;

class PJWrap
{
	public PJWrap(String def)
	{
		_pj = allocatePJ(def);
		if(_pj == 0){
			throw new IllegalArgumentException(def);
		}		
	}

    static private native long allocatePJ(java.lang.String def);

	protected final void finalize() {
		finalize0();
	}
    protected final native void finalize0();
    
	/*
	 * 将ptr中的count个点就地转换到newproj，type为每个点的坐标个数（2或3）
	 */
    public native void transform(PJWrap newproj, int type, double[] ptr, int offset, int count);
    	
	private final long _pj;
	

}
