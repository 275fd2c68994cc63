package cn.braverex.ucmap;

/**
 * Final holder type constructed from a PathContentHandler, with no fields.
 */
final class PathHolder{
	PathHolder(PathContentHandler handler){
		
	}
}
