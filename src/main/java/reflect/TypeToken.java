/*
 * Represents a Java generic type at runtime, built either from the type argument of an anonymous
 * subclass or from a given Type, which Gson's helpers canonicalize. The raw class and hash code
 * are computed once in the constructor. equals, hashCode and toString all work from the stored
 * canonical type.
 */
package reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;

public class TypeToken<T>
{
  final int hash;
  final Class<? super T> rawType;
  final Type type;
  
  protected TypeToken()
  {
    this.type = captureSuperclassType(getClass());
    this.rawType = ((Class)$Gson$Types.getRawType(this.type));
    this.hash = this.type.hashCode();
  }
  
  TypeToken(Type type)
  {
    this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
    this.rawType = ((Class)$Gson$Types.getRawType(this.type));
    this.hash = this.type.hashCode();
  }
  
  public static <T> TypeToken<T> get(Class<T> rawClass)
  {
    return new TypeToken(rawClass);
  }
  
  public static TypeToken<?> get(Type type)
  {
    return new TypeToken(type);
  }
  
  /**
   * Works only for a direct subclass written with a type argument, e.g. new
   * TypeToken<List<String>>(){}. A subclass without one, or a subclass of such a subclass, has a
   * plain Class as its generic superclass, so this throws.
   */
  static Type captureSuperclassType(Class<?> subclass)
  {
    Type superclass = subclass.getGenericSuperclass();
    if ((superclass instanceof Class)) {
      throw new RuntimeException("Missing type parameter.");
    }
    return $Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
  }
  
  public final Class<? super T> getRawType()
  {
    return this.rawType;
  }
  
  public final Type getType()
  {
    return this.type;
  }
  
  public final boolean equals(Object other)
  {
    return ((other instanceof TypeToken)) && ($Gson$Types.equals(this.type, ((TypeToken)other).type));
  }
  
  public final int hashCode()
  {
    return this.hash;
  }
  
  public final String toString()
  {
    return $Gson$Types.typeToString(this.type);
  }
}
