// Stand-in for the host editor's lazily parsed JS block type (fleet.com.intellij.lang.javascript.types).
package fleet.com.intellij.lang.javascript.types

import fleet.com.intellij.psi.tree.IElementType

open class JSBlockStatementLazyElementType(name: String) : IElementType(name)
