/*
 * Static helpers for arrays: cached empty arrays per element type, append and remove that return a
 * new array when something changes, linear membership checks, a summing loop, a byte prefix
 * comparison, and rounding of sizes up to (1 << i) - 12 buckets scaled by element width.
 */
package app.util;

import java.lang.reflect.Array;

public class ArrayUtils {
	public static Object[] EMPTY = new Object[0];
	// 返回给定元素类型的空数组(带缓存)
	public static <T> T[] getArrayOfType(Class<T> paramClass) {
		if (paramClass == Object.class)
			return (T[]) EMPTY;
		// Division binds before the mask, so the identity hash is divided by 8, made non-negative,
		// then reduced to a slot from 0 to 72. Types that share a slot evict each other, and the
		// component-type check below catches that case.
		int i = (0x7FFFFFFF & System.identityHashCode(paramClass) / 8) % CACHE_SIZE;
		Object localObject = cache[i];
		if ((localObject == null)
				|| (localObject.getClass().getComponentType() != paramClass)) {
			localObject = Array.newInstance(paramClass, 0);
			cache[i] = localObject;
		}
		return (T[]) localObject;
	}
	public static final int CACHE_SIZE = 73;
	public static Object[] cache = new Object[CACHE_SIZE];

	//追加元素到数组
	public static <T> T[] append(Class<T> type,T[] array,T that){
		T[] ret; int length = 0;

		// 判断原数组是否为空
		if(array != null){
			length = array.length;
			ret = (T[])Array.newInstance(type, length + 1);
			System.arraycopy(array, 0, ret, 0, length);
		}else{
			ret = (T[])Array.newInstance(type, 1);
		}

		ret[length] = that;
		return ret;
	}
	//追加元素(不能重复)
	public static int[] appendUnique(int [] array,int value){

		if(array == null)
			return new int[] {value};

		int l = array.length;
		// When the value is already present, the same array instance comes back unchanged.
		for(int i=0; i<l; i++)
			if(array[i] == value) // 如果有,不添加
				return array;
		int[] ret = new int[l + 1];
		System.arraycopy(array, 0, ret, 0, l);
		ret[l] = value;
		return ret;
	}
	//sum
	public static long sum(long[] array){
		long ret = 0;
		for(long i:array){
			ret += i;
		}
		return ret;

	}
	public static boolean containsInt(int[] ints,int value){
		for(int i:ints)
			if(i == value)
				return true;
		return false;
	}


	public static<T> boolean containsObject(T[] arr,T arg){
		// A null element matches only a null arg; other elements are compared with equals.
		for(T i:arr){
			if(i == null){
				if(arg==null)
					return true;
			}else{
				if(arg != null && i.equals(arg))
					return true;
			}
		}
		return false;
	}
	public static boolean prefixEquals(byte[]a,byte[]b,int len){
		// The same reference, including both null, counts as equal without checking len.
		if(a == b)
			return true;
		if(a==null||b==null)
			return false;
		if(a.length < len || b.length < len)
			return false;
		for(int i=0;i<len;i++)
			if(a[i]!=b[i])
				return false;
		return true;
	}
	public static int allocationSize(int size){
		return bucketSize(size);
	}
	public static int bucketSize(int size){
		// 返回不小于 size 的最小 (1 << i) - 12,i 从 4 开始
		for(int i=4;i<32;i++){
			int curr_size = (1 << i)-12;
			if(size <= curr_size)
				return curr_size;
		}
		return size;
	}

	public static int shortBucket(int arrayLength) {
		return bucketSize(arrayLength * 2) / 2;
	}

	public static int intBucket(int arrayLength) {
		// Scales the element count to bytes before bucketing and back again: 10 ints become
		// bucketSize(40) = 52, then 13.
		return bucketSize(arrayLength * 4) / 4;
	}

	public static int floatBucket(int arrayLength) {
		return bucketSize(arrayLength * 4) / 4;
	}

	public static int longBucket(int arrayLength) {
		return bucketSize(arrayLength * 8) / 8;
	}

	public static int objectBucket(int arrayLength) {
		return bucketSize(arrayLength * 4) / 4;
	}

	public static int charBucket(int arrayLength) {
		return bucketSize(arrayLength * 2) / 2;
	}

	//移除指定元素
	public static<T> T[] remove(Class<T> type,T[] array, T that) {
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				// Matches by reference, not equals, and removes only the first hit; removing the
				// sole element yields null rather than an empty array.
				if (array[i] == that) {
					if (length == 1) {
						return null;
					}

					T[] ret = (T[]) Array.newInstance(type, length - 1);
					System.arraycopy(array, 0, ret, 0, i);
					System.arraycopy(array, i + 1, ret, i, length - i - 1);
					return ret;
				}
			}
		}

		return array;
	}
	public static int[] removeInt(int[] array, int value){
		if (array == null) {
			return null;
		}

		for(int i=0,l=array.length; i<l; i++){
			if(array[i] == value){
				int[] ret = new int[l - 1];

				if(i > 0){
					System.arraycopy(array, 0, ret, 0, i);
				}
				if(i < l - 1){
					System.arraycopy(array, i + 1, ret, i, l - i - 1);
				}
				return ret;
			}
		}
		return array;
	}
}
