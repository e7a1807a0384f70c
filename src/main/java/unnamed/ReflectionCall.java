/*
 * Runs a numbered RecordStoreCache operation as a Job: transform takes an Object[] of arguments
 * and dispatches on opcode. Opcode 0 gets an entry by class and string, 1 puts a DataChunk, 2
 * removes and returns an entry, and 3 clears the cache; any other opcode returns null. Any
 * exception, including a bad cast of the arguments, is rethrown inside a WrappedException.
 */
package unnamed;

final class ReflectionCall implements Job {
  int opcode;
  
  ObjectVisitor target;
  
  Object argument;
  
  private final RecordStoreCache owner;
  
  public ReflectionCall(RecordStoreCache owner, int opcode, ObjectVisitor target, Object argument) {
    this.owner = owner;
    this.opcode = opcode;
    this.target = target;
    this.argument = argument;
  }
  
  public final Object transform(Object input) throws WrappedException {
    Object[] args = (Object[]) input;
    
    try {
      switch (this.opcode) {
        case 0:
          return RecordStoreCache.getFor(this.owner, (Class) args[0], (String) args[1]);
        case 1:
          RecordStoreCache.put(this.owner, (Class) args[0], (String) args[1], (DataChunk) args[2]);
          return null;
        case 3:
          RecordStoreCache.clear(this.owner);
          return null;
        case 2:
          return RecordStoreCache.removeFor(this.owner, (Class) args[0], (String) args[1]);
      }
      return null;
    } catch (Exception e) {
      throw new WrappedException(e);
    } 
  }
}
